// Part of the AMap stand-ins: the small place table (resource /amap/places.txt) that location and search answer from.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * places.txt: one place a line, fields separated by '|': name|address|province|city|cityCode|
 * district|adCode|lat|lng[|township]; '#' starts a comment line.
 */
public final class StubPlaces {
    /** Beyond this many metres from every place a point is "nowhere" (no address, no city). */
    public static final double NEAR_ENOUGH_M = 100000;

    public static final class Place {
        public final String name, address, province, city, cityCode, district, adCode, township;
        public final double lat, lng;

        Place(String[] f) {
            name = f[0].trim();
            address = f[1].trim();
            province = f[2].trim();
            city = f[3].trim();
            cityCode = f[4].trim();
            district = f[5].trim();
            adCode = f[6].trim();
            lat = Double.parseDouble(f[7].trim());
            lng = Double.parseDouble(f[8].trim());
            township = f.length > 9 ? f[9].trim() : "";
        }

        public LatLonPoint point() {
            return new LatLonPoint(lat, lng);
        }

        /** "province city district", the city left out when the province already names it. */
        public String region() {
            return province + (province.startsWith(city) ? "" : city) + district;
        }

        public PoiItem toPoiItem() {
            PoiItem item = new PoiItem("stub-" + adCode + "-" + Math.abs(name.hashCode()), point(), name, address);
            item.setCityName(city);
            item.setCityCode(cityCode);
            item.setAdName(district);
            item.setAdCode(adCode);
            item.setProvinceName(province);
            return item;
        }

        public double distanceTo(double latitude, double longitude) {
            return com.amap.api.maps.AMapUtils.distance(lat, lng, latitude, longitude);
        }
    }

    private static List<Place> places;

    private StubPlaces() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<Place>();
            InputStream in = StubPlaces.class.getResourceAsStream("/amap/places.txt");
            if (in != null) {
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    for (String line; (line = r.readLine()) != null; ) {
                        line = line.trim();
                        if (line.length() == 0 || line.startsWith("#")) {
                            continue;
                        }
                        String[] f = line.split("\\|", -1);
                        if (f.length >= 9) {
                            list.add(new Place(f));
                        }
                    }
                    r.close();
                } catch (Exception e) {
                    throw new IllegalStateException("AMap stand-in: bad /amap/places.txt", e);
                }
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** The nearest place within NEAR_ENOUGH_M, or null. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestD = NEAR_ENOUGH_M;
        for (Place p : all()) {
            double d = p.distanceTo(lat, lng);
            if (d <= bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    /** Places within radius metres of the point, nearest first. */
    public static List<Place> within(List<Place> from, final double lat, final double lng, double radius) {
        List<Place> out = new ArrayList<Place>();
        for (Place p : from) {
            if (p.distanceTo(lat, lng) <= radius) {
                out.add(p);
            }
        }
        Collections.sort(out, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng));
            }
        });
        return out;
    }

    /** Whether a place lies in the city given as city code, adcode or name. */
    public static boolean inCity(Place p, String city) {
        String c = city.trim();
        if (c.equals(p.cityCode) || c.equals(p.adCode)) {
            return true;
        }
        if (c.matches("\\d{6}") && p.adCode.length() == 6) {
            if (c.endsWith("0000")) {
                return p.adCode.startsWith(c.substring(0, 2));
            }
            if (c.endsWith("00")) {
                return p.adCode.startsWith(c.substring(0, 4));
            }
        }
        String bare = c.replaceAll("(市|特别行政区|省)$", "");
        return bare.length() > 0 && (p.city.startsWith(bare) || p.province.startsWith(bare) || p.district.startsWith(bare));
    }

    /** Those of the places that lie in the city; all of them when the city is empty or holds none. */
    public static List<Place> preferCity(List<Place> from, String city) {
        if (city == null || city.trim().length() == 0) {
            return from;
        }
        List<Place> out = new ArrayList<Place>();
        for (Place p : from) {
            if (inCity(p, city)) {
                out.add(p);
            }
        }
        return out.isEmpty() ? from : out;
    }

    /**
     * Places whose name or address matches the text: exact name first, then names containing it,
     * then names the text contains, then addresses or regions containing it. Empty text matches all.
     */
    public static List<Place> match(List<Place> from, String text) {
        String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        if (q.length() == 0) {
            return new ArrayList<Place>(from);
        }
        List<List<Place>> ranks = new ArrayList<List<Place>>();
        for (int i = 0; i < 4; i++) {
            ranks.add(new ArrayList<Place>());
        }
        for (Place p : from) {
            String name = p.name.toLowerCase(Locale.ROOT);
            String where = (p.region() + p.township + p.address).toLowerCase(Locale.ROOT);
            if (name.equals(q)) {
                ranks.get(0).add(p);
            } else if (name.contains(q)) {
                ranks.get(1).add(p);
            } else if (name.length() >= 2 && q.contains(name)) {
                ranks.get(2).add(p);
            } else if (where.contains(q) || p.address.toLowerCase(Locale.ROOT).contains(q)
                    || (p.address.length() >= 4 && q.contains(p.address.toLowerCase(Locale.ROOT)))) {
                ranks.get(3).add(p);
            }
        }
        List<Place> out = new ArrayList<Place>();
        for (List<Place> r : ranks) {
            out.addAll(r);
        }
        return out;
    }

    /** Delivers a search answer later on the main looper, as the SDK's asynchronous calls do. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
