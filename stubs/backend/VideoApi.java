// Stand-in for the app's backend: the video API (BASE_VIDEO_URL): short videos, likes, comments, follows, video profiles,
// publishing (upload auth, the VOD upload stand-in's file store) and playback credentials.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static backend.Backend.BASE_URL;
import static backend.Backend.fail;
import static backend.Backend.img;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.State.arrOf;
import static backend.State.d;
import static backend.State.n;
import static backend.State.s;
import static backend.State.time;

final class VideoApi {
    /** A placeholder clip (an MP4 file-type box) served for the seed videos' VOD ids. */
    static final byte[] PLACEHOLDER_CLIP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    static final String VOD_URL = "http://" + Backend.VIDEO_HOST + Backend.VIDEO_PREFIX + "vod/";

    private VideoApi() {
    }

    static void register(Backend b) {
        // STS credentials for the video player/uploader: fresh random keys valid for an hour.
        b.videoApi("video/assumeRole", r -> {
            String session = r.user() == null ? "guest" : "user" + r.user().user_id;
            // The keys are random characters from this run's generator and the role ARN carries a
            // fixed account number, unlike Alibaba Cloud STS, whose AssumeRole issues keys that
            // its services accept for a real role in the caller's account. Here nothing later
            // checks these keys.
            return ok(map("credentials", map("AccessKeyId", "STS." + token(r.st, 24),
                            "AccessKeySecret", token(r.st, 40), "SecurityToken", token(r.st, 120),
                            "Expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString()),
                    "assumedRoleUser", map("Arn", "acs:ram::1000000000000000:role/video-sts/" + session,
                            "AssumedRoleId", "300000000000000000:" + session)));
        });
        b.videoApi("video/videoList", VideoApi::videoList);
        b.videoApi("video/getTopicOperateInfo", r -> {
            State.Account me = r.user();
            JsonObject v = video(r.st, r.p("topic_id"));
            if (v == null) return fail("视频不存在");
            return ok(map("is_fav", me != null && r.st.set(r.st.videoFavs, me.user_id).contains(r.p("topic_id")) ? 1 : 0,
                    "follow_status", me != null && r.st.set(r.st.follows, me.user_id).contains(s(v, "user_id")) ? 1 : 0));
        });
        b.videoApi("video/operateTopicFav", r -> {
            Set<String> favs = r.st.set(r.st.videoFavs, r.needUser().user_id);
            if (video(r.st, r.p("topic_id")) == null) return fail("视频不存在");
            if ("1".equals(r.p("act"))) favs.add(r.p("topic_id"));
            else favs.remove(r.p("topic_id"));
            return ok("1".equals(r.p("act")) ? "点赞成功" : "已取消点赞", map("is_fav", favs.contains(r.p("topic_id")) ? 1 : 0));
        });
        b.videoApi("video/incrTopicPlayEndNum", r -> count(r, "view_num"));
        b.videoApi("video/incrShareNum", r -> count(r, "share_num"));
        b.videoApi("video/reportList", r -> ok(map("report_list", r.st.arr("video_report_options"))));
        b.videoApi("video/reportTopic", r -> {
            State.Account me = r.needUser();
            if (video(r.st, r.p("topic_id")) == null) return fail("视频不存在");
            if (r.st.find("video_report_options", "id", r.p("report_option_id")) == null) return fail("请选择举报原因");
            r.st.videoReports.add(map("user_id", me.user_id, "topic_id", r.p("topic_id"), "report_option_id", r.p("report_option_id")));
            return ok("举报成功，我们会尽快处理", null);
        });
        b.videoApi("video/getVideoGoodsList", r -> {
            JsonObject v = video(r.st, r.p("topic_id"));
            return v == null ? fail("视频不存在") : ok(map("goods_list", goods(r.st, v)));
        });
        b.videoApi("video/delTopicInfo", r -> {
            State.Account me = r.needUser();
            JsonObject v = video(r.st, r.p("topic_id"));
            if (v == null || !s(v, "user_id").equals(me.user_id)) return fail("只能删除自己的视频");
            r.st.videos.remove(v);
            r.st.deletedVideos.put(s(v, "topic_id"), v);
            return ok("删除成功", null);
        });
        b.videoApi("video/userGoodsList", r -> {
            r.needUser();
            List<Object> groups = new ArrayList<>();
            for (JsonElement top : r.st.arr("categories")) {
                List<Object> goods = new ArrayList<>();
                for (JsonElement c : arrOf(top.getAsJsonObject(), "child")) {
                    for (JsonElement g : r.st.arr("goods")) {
                        if (s(g.getAsJsonObject(), "category_id").equals(s(c.getAsJsonObject(), "category_id"))) {
                            goods.add(ShopApi.goodsInfo(r.st, g.getAsJsonObject()));
                        }
                    }
                }
                if (!goods.isEmpty()) groups.add(map("tpl_name", s(top.getAsJsonObject(), "category_name"), "goods_list", goods));
            }
            return ok(map("group_list", groups));
        });
        // Upload auth: the address names where the VOD upload stand-in puts the file (base64 JSON, as Aliyun's).
        b.videoApi("video/createUploadVideoCover", r -> {
            r.needUser();
            String id = "img" + r.st.newId();
            return ok(map("imageId", id, "imageURL", VOD_URL + "file?id=" + id, "FileURL", VOD_URL + "file?id=" + id,
                    "RequestId", token(r.st, 32), "uploadAddress", address(id), "uploadAuth", token(r.st, 40)));
        });
        b.videoApi("video/createUploadVideo", r -> {
            r.needUser();
            if (r.p("title").isEmpty()) return fail("请输入视频标题");
            String id = "vid" + r.st.newId();
            r.st.vodCovers.put(id, r.p("coverURL"));
            return ok(map("videoId", id, "uploadAddress", address(id), "uploadAuth", token(r.st, 40)));
        });
        b.videoApi("vod/upload", r -> {
            byte[] file = r.files.get("file");
            // The stub stores any id with a non-empty file, without checking the uploadAuth that
            // createUploadVideo or createUploadVideoCover returned. Alibaba Cloud VOD, by
            // contrast, rejects an upload that lacks valid upload credentials.
            if (r.p("id").isEmpty() || file == null || file.length == 0) return fail("没有上传的文件");
            r.st.vodFiles.put(r.p("id"), file);
            return ok(map("id", r.p("id")));
        });
        // The VOD service's file for a video id: an uploaded file, or a placeholder clip for a seed video's id.
        b.videoApi("vod/file", r -> {
            byte[] file = r.st.vodFiles.get(r.p("id"));
            for (JsonElement e : r.st.arr("videos")) {
                if (file == null && s(e.getAsJsonObject(), "ali_video_id").equals(r.p("id"))) file = PLACEHOLDER_CLIP.clone();
            }
            return file;
        });
        b.videoApi("video/postVideo", r -> {
            State.Account me = r.needUser();
            if (r.p("title").isEmpty()) return fail("请输入视频标题");
            if (!r.st.vodFiles.containsKey(r.p("ali_video_id"))) return fail("视频未上传");
            if (r.p("tag_ids").isEmpty()) return fail("请选择标签");
            JsonObject v = new JsonObject();
            v.addProperty("topic_id", r.st.newId());
            v.addProperty("title", r.p("title"));
            v.addProperty("type", r.i("type", 1));
            v.addProperty("user_id", me.user_id);
            v.addProperty("ali_video_id", r.p("ali_video_id"));
            // The cover uploaded with the clip (createUploadVideo's coverURL); a clip sent without one gets a generated picture.
            String cover = r.st.vodCovers.getOrDefault(r.p("ali_video_id"), "");
            v.addProperty("cover_img", r.st.vodFiles.containsKey(cover.replaceFirst(".*id=", "")) ? cover : "video_" + s(v, "topic_id"));
            v.add("tag_ids", ids(r.p("tag_ids")));
            v.add("goods_ids", ids(r.p("goodsIds")));
            v.addProperty("view_num", 0);
            v.addProperty("share_num", 0);
            v.addProperty("add_time", System.currentTimeMillis() / 1000);
            v.addProperty("ad_code", r.p("ad_code"));
            v.addProperty("lat", r.p("lat").isEmpty() ? 0 : Double.parseDouble(r.p("lat")));
            v.addProperty("lng", r.p("lng").isEmpty() ? 0 : Double.parseDouble(r.p("lng")));
            v.addProperty("loc_desc", r.p("loc_desc"));
            videos(r.st).add(v);
            return ok("发布成功", null);
        });
        b.videoApi("tag/tagList", r -> {
            List<Object> tags = new ArrayList<>();
            for (JsonElement e : r.st.arr("video_tags")) {
                JsonObject t = e.getAsJsonObject();
                if (!s(t, "tag_name").contains(r.p("key_word"))) continue;
                int num = 0;
                for (JsonObject v : videos(r.st)) if (arrOf(v, "tag_ids").contains(t.get("tag_id"))) num++;
                tags.add(map("tag_id", s(t, "tag_id"), "tag_name", s(t, "tag_name"), "num", num));
            }
            return ok(map("tag_list", AccountApi.page(tags, r.i("page", 1), 20)));
        });

        // ---- comments ----
        b.videoApi("user/commentList", r -> {
            List<Object> list = new ArrayList<>();
            for (State.Comment c : comments(r.st)) {
                if (c.topic_id.equals(r.p("topic_id")) && c.reply_to.isEmpty()) list.add(commentBean(r, c));
            }
            return ok(map("total", list.size(), "commentList", page(r, list, "page_size"), "commentReplyList", new ArrayList<>()));
        });
        b.videoApi("user/commentReplyList", r -> {
            List<Object> list = new ArrayList<>();
            for (State.Comment c : comments(r.st)) if (c.reply_to.equals(r.p("comment_id"))) list.add(commentBean(r, c));
            return ok(map("total", list.size(), "commentList", new ArrayList<>(), "commentReplyList", page(r, list, "page_size")));
        });
        b.videoApi("user/operateCommentFav", r -> {
            Set<String> favs = r.st.set(r.st.commentFavs, r.needUser().user_id);
            if (comment(r.st, r.p("comment_id")) == null) return fail("评论不存在");
            if ("1".equals(r.p("act"))) favs.add(r.p("comment_id"));
            else favs.remove(r.p("comment_id"));
            return ok(null);
        });
        b.videoApi("user/createComment", r -> {
            State.Account me = r.needUser();
            if (video(r.st, r.p("topic_id")) == null) return fail("视频不存在");
            if (r.p("content").isEmpty()) return fail("内容不能为空哦");
            State.Comment c = newComment(r, me, r.p("topic_id"));
            return ok("评论成功", map("commentInfo", commentBean(r, c)));
        });
        b.videoApi("user/createCommentReply", r -> {
            State.Account me = r.needUser();
            State.Comment parent = comment(r.st, r.p("comment_id"));
            if (parent == null || !parent.reply_to.isEmpty()) return fail("评论不存在");
            if (r.p("content").isEmpty()) return fail("内容不能为空哦");
            State.Comment c = newComment(r, me, parent.topic_id);
            c.reply_to = parent.comment_id;
            c.quote_reply_id = comment(r.st, r.p("reply_id")) == null ? "" : r.p("reply_id");
            return ok("回复成功", map("commentReplyInfo", commentBean(r, c)));
        });
        // Notices: comments on my videos and replies to my comments (or replies) by others.
        b.videoApi("user/commentReplyRecordList", r -> {
            State.Account me = r.needUser();
            List<Object> list = new ArrayList<>();
            List<State.Comment> all = new ArrayList<>(comments(r.st));
            all.sort(Comparator.comparingLong((State.Comment c) -> c.add_time).reversed());
            for (State.Comment c : all) {
                if (c.user_id.equals(me.user_id) || !noticeTo(r.st, c).equals(me.user_id)) continue;
                JsonObject v = noticedVideo(r.st, c.topic_id);
                list.add(map("record_id", c.comment_id, "comment_id", c.reply_to.isEmpty() ? 0 : Integer.parseInt(c.reply_to),
                        "reply_id", c.quote_reply_id.isEmpty() ? 0 : Integer.parseInt(c.quote_reply_id),
                        "record_comment_id", c.reply_to.isEmpty() ? c.comment_id : c.reply_to, "record_reply_id", c.reply_to.isEmpty() ? "" : c.comment_id,
                        "record_content", c.content, "record_user_id", c.user_id, "record_nick_name", s(profile(r.st, c.user_id), "nick_name"),
                        "record_user_nick_name", s(profile(r.st, c.user_id), "nick_name"), "record_user_avatar", img(s(profile(r.st, c.user_id), "avatar")),
                        "cover_img", img(s(v, "cover_img")), "topic_cover_img", img(s(v, "cover_img")), "topic_id", c.topic_id,
                        "user_id", me.user_id, "status", "1", "add_time", time(c.add_time), "time", time(c.add_time)));
            }
            return ok(map("recordList", page(r, list, "page_size")));
        });
        b.videoApi("user/skipTopicInfo", r -> {
            State.Account me = r.needUser();
            State.Comment c = comment(r.st, r.p("record_id"));
            if (c == null || !noticeTo(r.st, c).equals(me.user_id)) return fail("消息不存在");
            JsonObject v = video(r.st, c.topic_id);
            if (v == null) return fail("该视频已删除");
            State.Comment top = c.reply_to.isEmpty() ? c : comment(r.st, c.reply_to);
            List<Object> replies = new ArrayList<>();
            if (c != top) replies.add(commentBean(r, c));
            List<Object> topics = new ArrayList<>();
            topics.add(videoBean(r, v));
            return ok(map("comment_info", commentBean(r, top), "reply_info", replies, "topic_info", topics));
        });

        // ---- follows and profiles ----
        b.videoApi("user/createFollow", r -> follow(r, true));
        b.videoApi("user/destroyFollow", r -> follow(r, false));
        b.videoApi("user/followList", r -> followList(r, true));
        b.videoApi("user/fansList", r -> followList(r, false));
        b.videoApi("user/userInfo", r -> {
            State.Account me = r.needUser();
            return ok(map("user_info", userBean(r, me.user_id)));
        });
        b.videoApi("user/othersList", r -> {
            if (!knownUser(r.st, r.p("user_id"))) return fail("用户不存在");
            return ok(map("user_info", userBean(r, r.p("user_id"))));
        });
        b.videoApi("user/getUserMobilePhone", r -> {
            r.needUser();
            JsonObject p = knownUser(r.st, r.p("user_id")) ? profile(r.st, r.p("user_id")) : null;
            if (p == null || n(p, "show_contact") != 1) return fail("该用户未公开联系方式");
            return ok(map("mobile_phone", s(p, "mobile_phone")));
        });
        b.videoApi("tools/topicImage", r -> {
            r.needUser();
            if (r.files.get("avatar") == null) return fail("请选择图片");
            String name = "avatar_up" + r.st.newId();
            return ok("上传成功", map("img_path", name, "img_url", r.b.keepImage(name, r.files.get("avatar"))));
        });
        b.videoApi("user/completeInfo", r -> {
            JsonObject p = profile(r.st, r.needUser().user_id);
            if (r.p("nick_name").isEmpty()) return fail("请输入昵称");
            if (!r.p("avatar").isEmpty()) p.addProperty("avatar", r.p("avatar"));
            p.addProperty("nick_name", r.p("nick_name"));
            p.addProperty("profile", r.p("profile"));
            return ok("保存成功", null);
        });
        b.videoApi("user/editAvatar", r -> {
            if (r.files.get("avatar") == null) return fail("请选择图片");
            String name = "avatar_up" + r.st.newId();
            profile(r.st, r.needUser().user_id).addProperty("avatar", name);
            r.b.keepImage(name, r.files.get("avatar"));
            return ok("头像已更新", null);
        });
        b.videoApi("user/editUser", r -> {
            JsonObject p = profile(r.st, r.needUser().user_id);
            String act = r.p("act");
            if ("showContact".equals(act)) {
                p.addProperty("show_contact", "1".equals(r.p("showContact")) ? 1 : 0);
                return ok("设置成功", map("mobile_phone", s(p, "mobile_phone")));
            }
            if (!"nickname".equals(act) && !"profile".equals(act)) return fail("参数错误");
            if ("nickname".equals(act) && r.p("word").isEmpty()) return fail("请输入昵称");
            p.addProperty("nickname".equals(act) ? "nick_name" : "profile", r.p("word"));
            return ok("修改成功", null);
        });
        b.videoApi("user/sendCode", r -> {
            r.needUser();
            if (!UserApi.isMobile(r.p("phone"))) return fail("请输入正确的手机号");
            r.st.sendSms(r.p("phone"));
            return ok("验证码已发送", null);
        });
        b.videoApi("user/savePhone", r -> {
            JsonObject p = profile(r.st, r.needUser().user_id);
            if (!UserApi.isMobile(r.p("phone"))) return fail("请输入正确的手机号");
            if (!r.st.smsMatches(r.p("phone"), r.p("code"))) return fail("验证码错误");
            r.st.smsCodes.remove(r.p("phone"));
            p.addProperty("mobile_phone", r.p("phone"));
            return ok("手机号已更新", null);
        });
    }

    static String token(State st, int len) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(st.rnd.nextInt(chars.length())));
        return sb.toString();
    }

    /** This run's videos: the seed's, then published ones, less deleted ones. Loads the video area's seed on first use. */
    static List<JsonObject> videos(State st) {
        if (st.videos == null) {
            st.videos = new ArrayList<>();
            for (JsonElement e : st.arr("videos")) st.videos.add(e.getAsJsonObject().deepCopy());
            for (JsonElement e : st.arr("video_users")) st.videoUsers.put(s(e.getAsJsonObject(), "user_id"), e.getAsJsonObject().deepCopy());
            for (Map.Entry<String, JsonElement> e : st.obj("video_follows").entrySet()) {
                for (JsonElement id : e.getValue().getAsJsonArray()) st.set(st.follows, e.getKey()).add(id.getAsString());
            }
            for (JsonElement e : st.arr("video_comments")) st.comments.add(Backend.GSON.fromJson(e, State.Comment.class));
        }
        return st.videos;
    }

    static JsonObject video(State st, String topicId) {
        for (JsonObject v : videos(st)) if (s(v, "topic_id").equals(topicId)) return v;
        return null;
    }

    /** The video a comment notice names: a live one, or one deleted since (its notices stay). */
    private static JsonObject noticedVideo(State st, String topicId) {
        return st.deletedVideos.getOrDefault(topicId, video(st, topicId));
    }

    static List<State.Comment> comments(State st) {
        videos(st);
        return st.comments;
    }

    static State.Comment comment(State st, String id) {
        for (State.Comment c : comments(st)) if (c.comment_id.equals(id)) return c;
        return null;
    }

    static boolean knownUser(State st, String userId) {
        videos(st);
        return st.videoUsers.containsKey(userId) || st.accounts.containsKey(userId);
    }

    /** A user's video profile; an account without one gets one from its account on first use. */
    static JsonObject profile(State st, String userId) {
        videos(st);
        return st.videoUsers.computeIfAbsent(userId, id -> {
            State.Account a = st.accounts.get(id);
            JsonObject p = new JsonObject();
            p.addProperty("user_id", id);
            p.addProperty("nick_name", a == null ? "" : UserApi.showName(a));
            p.addProperty("avatar", "avatar_" + id);
            p.addProperty("profile", "");
            p.addProperty("mobile_phone", a == null ? "" : a.mobile_phone);
            p.addProperty("show_contact", 0);
            p.addProperty("is_vip", 0);
            return p;
        });
    }

    private static JsonArray ids(String csv) {
        JsonArray a = new JsonArray();
        for (String id : csv.split(",")) if (!id.trim().isEmpty()) a.add(id.trim());
        return a;
    }

    private static String address(String id) {
        String json = "{\"Endpoint\":\"" + VOD_URL + "upload\",\"Bucket\":\"ajc-video\",\"FileName\":\"" + id + "\"}";
        return Base64.getEncoder().encodeToString(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static Object count(Backend.Req r, String field) {
        JsonObject v = video(r.st, r.p("topic_id"));
        if (v == null) return fail("视频不存在");
        v.addProperty(field, n(v, field) + 1);
        return ok(null);
    }

    private static List<Object> page(Backend.Req r, List<Object> list, String sizeKey) {
        int size = Math.max(r.i(sizeKey, 10), 1), from = (Math.max(r.i("page", 1), 1) - 1) * size;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static Object videoList(Backend.Req r) {
        State st = r.st;
        String action = r.p("action");
        State.Account me = r.user();
        Predicate<JsonObject> keep;
        switch (action) {
            case "recommend":
                keep = v -> true;
                break;
            case "recommendVIP":
                keep = v -> n(profile(st, s(v, "user_id")), "is_vip") == 1;
                break;
            case "region":
                String city = r.p("ad_code").length() == 6 ? r.p("ad_code").substring(0, 4) : "";
                if (city.isEmpty()) return fail("定位失败，无法获取同城视频");
                keep = v -> s(v, "ad_code").startsWith(city);
                break;
            case "follow":
                Set<String> followed = st.set(st.follows, r.needUser().user_id);
                keep = v -> followed.contains(s(v, "user_id"));
                break;
            case "userTopic":
                keep = v -> s(v, "user_id").equals(r.p("user_id"));
                break;
            case "userFav":
                Set<String> liked = st.set(st.videoFavs, r.p("user_id"));
                keep = v -> liked.contains(s(v, "topic_id"));
                break;
            case "search":
                String word = r.p("key_word");
                if (word.isEmpty()) return fail("搜索关键字不能为空哦");
                keep = v -> {
                    if (s(v, "title").contains(word)) return true;
                    for (JsonElement id : arrOf(v, "tag_ids")) {
                        if (s(st.find("video_tags", "tag_id", id.getAsString()), "tag_name").contains(word)) return true;
                    }
                    return false;
                };
                break;
            default:
                return fail("未知的列表类型: " + action);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : videos(st)) if (keep.test(v)) found.add(v);
        found.sort(Comparator.comparingLong((JsonObject v) -> v.get("add_time").getAsLong()).reversed());
        List<Object> beans = new ArrayList<>();
        for (JsonObject v : found) {
            Map<String, Object> bean = videoBean(r, v);
            if ("region".equals(action) && !r.p("lat").isEmpty() && !r.p("lng").isEmpty()) {
                bean.put("distance", distance(Double.parseDouble(r.p("lat")), Double.parseDouble(r.p("lng")), d(v, "lat"), d(v, "lng")));
            }
            beans.add(bean);
        }
        return ok(map("topic_list", page(r, beans, "page_size")));
    }

    private static String distance(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), y = Math.toRadians(lat2 - lat1);
        double km = Math.sqrt(x * x + y * y) * 6371;
        return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
    }

    private static List<Object> goods(State st, JsonObject v) {
        List<Object> goods = new ArrayList<>();
        for (JsonElement id : arrOf(v, "goods_ids")) {
            JsonObject g = st.goods(id.getAsString());
            if (g != null) goods.add(ShopApi.goodsInfo(st, g));
        }
        return goods;
    }

    private static State.Comment newComment(Backend.Req r, State.Account me, String topicId) {
        State.Comment c = new State.Comment();
        c.comment_id = r.st.newId();
        c.topic_id = topicId;
        c.user_id = me.user_id;
        c.content = r.p("content");
        c.add_time = System.currentTimeMillis() / 1000;
        r.st.comments.add(c);
        return c;
    }

    /** Whom a comment notifies: the video's author for a comment, the quoted reply's or comment's author for a reply. */
    private static String noticeTo(State st, State.Comment c) {
        if (c.reply_to.isEmpty()) return s(noticedVideo(st, c.topic_id), "user_id");
        State.Comment to = comment(st, c.quote_reply_id.isEmpty() ? c.reply_to : c.quote_reply_id);
        return to == null ? "" : to.user_id;
    }

    /** The app's VideoCommentBean: a comment (item_type 1) or a reply (item_type 2). */
    private static Map<String, Object> commentBean(Backend.Req r, State.Comment c) {
        State st = r.st;
        State.Account me = r.user();
        int favs = 0, replies = 0;
        for (Set<String> liked : st.commentFavs.values()) if (liked.contains(c.comment_id)) favs++;
        for (State.Comment o : st.comments) if (o.reply_to.equals(c.comment_id)) replies++;
        String nick = s(profile(st, c.user_id), "nick_name"), avatar = img(s(profile(st, c.user_id), "avatar"));
        Map<String, Object> m = map("topic_id", c.topic_id, "content", c.content, "fav_num", favs, "repey_num", replies,
                "has_fav", me != null && st.set(st.commentFavs, me.user_id).contains(c.comment_id) ? 1 : 0,
                "add_time", time(c.add_time), "time", time(c.add_time));
        if (c.reply_to.isEmpty()) {
            m.putAll(map("comment_id", c.comment_id, "comment_user_id", c.user_id, "comment_nick_name", nick, "comment_user_avatar", avatar));
        } else {
            State.Comment quote = comment(st, c.quote_reply_id);
            m.putAll(map("comment_id", c.reply_to, "reply_id", c.comment_id, "reply_user_id", c.user_id, "reply_user_nick_name", nick,
                    "reply_content", c.content, "quote_reply_id", c.quote_reply_id, "quote_reply_user_id", quote == null ? "" : quote.user_id,
                    "quote_reply_user_nick_name", quote == null ? "" : s(profile(st, quote.user_id), "nick_name")));
        }
        return m;
    }

    /** 0 none, 1 I follow them, 2 they follow me, 3 both. */
    private static int relation(State st, String me, String other) {
        boolean mine = me != null && st.set(st.follows, me).contains(other), theirs = me != null && st.set(st.follows, other).contains(me);
        return mine && theirs ? 3 : mine ? 1 : theirs ? 2 : 0;
    }

    private static Object follow(Backend.Req r, boolean on) {
        State.Account me = r.needUser();
        String other = r.p("user_id");
        if (!knownUser(r.st, other)) return fail("用户不存在");
        if (other.equals(me.user_id)) return fail("不能关注自己");
        if (on) r.st.set(r.st.follows, me.user_id).add(other);
        else r.st.set(r.st.follows, me.user_id).remove(other);
        JsonObject p = profile(r.st, other);
        return ok(on ? "关注成功" : "已取消关注", map("status", relation(r.st, me.user_id, other),
                "mobile_phone", n(p, "show_contact") == 1 ? s(p, "mobile_phone") : ""));
    }

    private static Object followList(Backend.Req r, boolean following) {
        State st = r.st;
        String user = r.p("user_id");
        State.Account me = r.user();
        videos(st);
        List<String> ids = new ArrayList<>();
        if (following) ids.addAll(st.set(st.follows, user));
        else for (Map.Entry<String, Set<String>> e : st.follows.entrySet()) if (e.getValue().contains(user)) ids.add(e.getKey());
        List<Object> users = new ArrayList<>();
        for (String id : ids) {
            JsonObject p = profile(st, id);
            users.add(map("user_id", id, "nick_name", s(p, "nick_name"), "profile", s(p, "profile"), "avatar", img(s(p, "avatar")),
                    "relation_status", relation(st, me == null ? null : me.user_id, id)));
        }
        return ok(map("total", users.size(), "userList", page(r, users, "pageSize")));
    }

    /** The app's VideoUserBean for a user, seen by the caller. */
    private static Map<String, Object> userBean(Backend.Req r, String userId) {
        State st = r.st;
        JsonObject p = profile(st, userId);
        int follows = st.set(st.follows, userId).size(), fans = 0, favs = 0;
        for (Set<String> f : st.follows.values()) if (f.contains(userId)) fans++;
        for (JsonObject v : videos(st)) {
            if (!s(v, "user_id").equals(userId)) continue;
            for (Set<String> liked : st.videoFavs.values()) if (liked.contains(s(v, "topic_id"))) favs++;
        }
        State.Account me = r.user();
        return map("nick_name", s(p, "nick_name"), "avatar", img(s(p, "avatar")), "profile", s(p, "profile"),
                "mobile_phone", s(p, "mobile_phone"), "follow_num", follows, "fans_num", fans, "fav_num", favs,
                "is_vip", n(p, "is_vip"), "show_contact", n(p, "show_contact"),
                "relation_status", relation(st, me == null ? null : me.user_id, userId));
    }

    /** The app's VideoBean for a video; author, likes, follows and comments from this run's state. */
    static Map<String, Object> videoBean(Backend.Req r, JsonObject v) {
        State st = r.st;
        String topic = s(v, "topic_id"), author = s(v, "user_id");
        JsonObject p = profile(st, author);
        State.Account me = r.user();
        int favs = 0, comments = 0;
        for (Set<String> liked : st.videoFavs.values()) if (liked.contains(topic)) favs++;
        for (State.Comment c : st.comments) if (c.topic_id.equals(topic)) comments++;
        List<Object> tags = new ArrayList<>();
        for (JsonElement id : arrOf(v, "tag_ids")) {
            JsonObject t = st.find("video_tags", "tag_id", id.getAsString());
            if (t != null) tags.add(map("tag_id", s(t, "tag_id"), "tag_name", s(t, "tag_name")));
        }
        return map("topic_id", topic, "title", s(v, "title"), "type", n(v, "type"),
                "add_time", time(v.get("add_time").getAsLong()),
                "user_id", author, "user_nick_name", s(p, "nick_name"), "user_avatar", img(s(p, "avatar")),
                "is_user_vip", n(p, "is_vip"), "show_contact", n(p, "show_contact"), "distance", "",
                "follow_status", me != null && st.set(st.follows, me.user_id).contains(author) ? 1 : 0,
                "fav_num", favs, "comment_num", comments, "view_num", n(v, "view_num"), "share_num", n(v, "share_num"),
                "share_url", BASE_URL + "video/share?topic_id=" + topic, "tag_list", tags, "video_goods", goods(st, v),
                "video_info", map("ali_video_id", s(v, "ali_video_id"), "cover_img", img(s(v, "cover_img"))));
    }
}
