// Stand-in for the AMap search SDK (an outside server): searches a small POI list shipped here, by keyword, type, city and bound, paged.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    /** The places this stand-in knows: title|address|lat|lng|province|city|district|adcode|type code|type. */
    private static final String[] PLACES = {
            "文三路建材市场|文三路118号|30.2781|120.1402|浙江省|杭州市|西湖区|330106|060603|购物服务;家居建材市场;建材五金市场",
            "学院路五金店|学院路56号|30.2790|120.1335|浙江省|杭州市|西湖区|330106|060603|购物服务;家居建材市场;建材五金市场",
            "文三新村|文三路259号|30.2760|120.1365|浙江省|杭州市|西湖区|330106|120302|商务住宅;住宅区;住宅小区",
            "西溪科技园|文二西路8号|30.2752|120.1321|浙江省|杭州市|西湖区|330106|120100|商务住宅;产业园区;产业园区",
            "杭州建材贸易公司|教工路88号|30.2747|120.1419|浙江省|杭州市|西湖区|330106|170200|公司企业;公司;公司",
            "古荡街道办事处|古墩路12号|30.2801|120.1290|浙江省|杭州市|西湖区|330106|130105|政府机构及社会团体;政府机关;乡镇级政府及事业单位",
            "黄龙体育中心|黄龙路1号|30.2680|120.1480|浙江省|杭州市|西湖区|330106|080101|体育休闲服务;运动场馆;综合体育馆",
            "余杭建材仓储中心|仓前街道良睦路9号|30.2905|120.0070|浙江省|杭州市|余杭区|330110|170200|公司企业;公司;公司",
            "海曙建材城|望春工业园区10号|29.8700|121.5000|浙江省|宁波市|海曙区|330203|060603|购物服务;家居建材市场;建材五金市场",
            "新街口五金市场|中山路30号|32.0410|118.7840|江苏省|南京市|玄武区|320102|060603|购物服务;家居建材市场;建材五金市场",
    };

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private boolean cityLimit;

        public Query(String query, String ctgr) {
            this(query, ctgr, "");
        }

        public Query(String query, String ctgr, String city) {
            this.query = query == null ? "" : query;
            this.category = ctgr == null ? "" : ctgr;
            this.city = city == null ? "" : city;
        }

        public String getQueryString() {
            return query;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Answers on the main thread with code 1000 (the SDK's success code) and the requested page. */
    public void searchPOIAsyn() {
        // This stub filters its list on the calling thread before posting, while the SDK queries
        // its server in the background and can answer with a code other than 1000.
        final PoiResult result = new PoiResult(query, search());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPoiSearched(result, 1000);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        List<PoiItem> found = new ArrayList<>();
        for (int i = 0; i < PLACES.length; i++) {
            String[] f = PLACES[i].split("\\|");
            PoiItem item = new PoiItem("poi" + i, new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3])), f[0], f[1]);
            item.setProvinceName(f[4]);
            item.setCityName(f[5]);
            item.setAdName(f[6]);
            item.setAdCode(f[7]);
            item.setTypeCode(f[8]);
            item.setTypeDes(f[9]);
            if (matches(item)) found.add(item);
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Float.compare(distance(a.getLatLonPoint()), distance(b.getLatLonPoint()));
                }
            });
        }
        int from = Math.max(0, (query.pageNum - 1) * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        return from < to ? new ArrayList<>(found.subList(from, to)) : new ArrayList<PoiItem>();
    }

    private boolean matches(PoiItem item) {
        String keyword = query.query.trim();
        if (!keyword.isEmpty() && !item.getTitle().contains(keyword) && !item.getSnippet().contains(keyword)
                && !(item.getCityName() + item.getAdName()).contains(keyword)) {
            return false;
        }
        if (query.cityLimit && !query.city.isEmpty()
                && !item.getCityName().startsWith(query.city) && !item.getAdCode().equals(query.city)) {
            return false;
        }
        if (bound != null && distance(item.getLatLonPoint()) > bound.radius) {
            return false;
        }
        return query.category.trim().isEmpty() || ofType(item);
    }

    /** A type is a name ("购物服务") or a code ("060000" takes every code under 06). */
    private boolean ofType(PoiItem item) {
        for (String type : query.category.split("\\|")) {
            type = type.trim();
            if (type.matches("\\d{6}")) {
                String prefix = type;
                while (prefix.length() > 2 && prefix.endsWith("00")) prefix = prefix.substring(0, prefix.length() - 2);
                if (item.getTypeCode().startsWith(prefix)) return true;
            } else if (!type.isEmpty()) {
                for (String name : item.getTypeDes().split(";")) {
                    if (name.equals(type)) return true;
                }
            }
        }
        return false;
    }

    private float distance(LatLonPoint point) {
        return AMapUtils.calculateLineDistance(new LatLng(bound.center.getLatitude(), bound.center.getLongitude()),
                new LatLng(point.getLatitude(), point.getLongitude()));
    }
}
