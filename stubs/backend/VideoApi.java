// Stand-in for the app's backend: the video API (BASE_VIDEO_URL), short videos and their playback credentials.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.BASE_URL;
import static backend.Backend.img;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.State.arrOf;
import static backend.State.n;
import static backend.State.s;

final class VideoApi {
    private VideoApi() {
    }

    static void register(Backend b) {
        // STS credentials for the video player/uploader: fresh random keys valid for an hour.
        b.videoApi("video/assumeRole", r -> {
            String session = r.user() == null ? "guest" : "user" + r.user().user_id;
            return ok(map("credentials", map("AccessKeyId", "STS." + token(r.st, 24),
                            "AccessKeySecret", token(r.st, 40), "SecurityToken", token(r.st, 120),
                            "Expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString()),
                    "assumedRoleUser", map("Arn", "acs:ram::1000000000000000:role/video-sts/" + session,
                            "AssumedRoleId", "300000000000000000:" + session)));
        });
    }

    static String token(State st, int len) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(st.rnd.nextInt(chars.length())));
        return sb.toString();
    }

    /** The app's VideoBean for a seed video; likes, follows and comments counted from this run's state. */
    static Map<String, Object> videoBean(Backend.Req r, JsonObject v) {
        State st = r.st;
        String topic = s(v, "topic_id"), author = s(v, "user_id");
        State.Account me = r.user();
        int favs = 0, comments = 0;
        for (Set<String> liked : st.videoFavs.values()) if (liked.contains(topic)) favs++;
        for (State.Comment c : st.comments) if (c.topic_id.equals(topic)) comments++;
        List<Object> tags = new ArrayList<>(), goods = new ArrayList<>();
        for (JsonElement id : arrOf(v, "tag_ids")) {
            JsonObject t = st.find("video_tags", "tag_id", id.getAsString());
            if (t != null) tags.add(map("tag_id", s(t, "tag_id"), "tag_name", s(t, "tag_name")));
        }
        for (JsonElement id : arrOf(v, "goods_ids")) {
            JsonObject g = st.goods(id.getAsString());
            if (g != null) goods.add(ShopApi.goodsInfo(st, g));
        }
        return map("topic_id", topic, "title", s(v, "title"), "type", n(v, "type"),
                "add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(v.get("add_time").getAsLong() * 1000)),
                "user_id", author, "user_nick_name", s(v, "user_nick_name"), "user_avatar", img(s(v, "user_avatar")),
                "is_user_vip", n(v, "is_user_vip"), "show_contact", 0, "distance", "",
                "fav_status", me != null && st.set(st.videoFavs, me.user_id).contains(topic) ? 1 : 0,
                "follow_status", me != null && st.set(st.follows, me.user_id).contains(author) ? 1 : 0,
                "fav_num", favs, "comment_num", comments, "view_num", n(v, "view_num"), "share_num", n(v, "share_num"),
                "share_url", BASE_URL + "video/share?topic_id=" + topic, "tag_list", tags, "video_goods", goods,
                "video_info", map("ali_video_id", s(v, "ali_video_id"), "cover_img", img(s(v, "cover_img"))));
    }
}
