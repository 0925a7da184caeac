/*
 * Replacement for the app's server, which can't be had here: part of the stand-in HTTP API and
 * file server that the app and its tests talk to on 127.0.0.1.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app center: an enterprise's apps and categories, each member's own apps ("my apps", with
 * install status "0" bought / "1" installed), ads, app detail and download counts, workbenches.
 * Install status as a member sees it: "0" to be bought (priced, not bought), "2" may be installed,
 * "1" installed. A priced app can't be installed before it is bought, and buying goes through the
 * app store, which is billing and answers unpaid here.
 */
final class AppCenterService {

    private AppCenterService() {
    }

    static void register(ReplacementServer s) {
        s.on("query_app_ad", AppCenterService::ads);
        s.on("query_all_app", AppCenterService::allApps);
        s.on("query_person_app", AppCenterService::personApps);
        s.on("query_me_apps", AppCenterService::meApps);
        s.on("query_app_detail", AppCenterService::detail);
        s.on("update_app_install_status", AppCenterService::installStatus);
        s.on("update_install_status", AppCenterService::installStatus);
        s.on("add_download_count", AppCenterService::downloadCount);
        s.on("remove_person_app", AppCenterService::removeApp);
        s.on("check_app_manage_permission", AppCenterService::managePermission);
        s.on("share_app", AppCenterService::shareApp);
        s.on("query_workbench_list", AppCenterService::workbenches);
        s.on("query_workbench_modules", AppCenterService::workbenchModules);
    }

    private static boolean priced(Store.App a) {
        return PacketService.cents(a.price) > 0;
    }

    static Map<String, Object> appJson(Request r, Store.App a, Store.User viewer) {
        String status = viewer == null ? null : r.store.personAppsOf(viewer).get(a.id);
        if (status == null) {
            // 未装: 收费应用待购买 ("0"), 免费应用可安装 ("2")
            status = priced(a) ? "0" : "2";
        }
        String catName = "";
        for (String[] c : r.store.appCategories.getOrDefault(a.enterCode, new ArrayList<>())) {
            if (c[0].equals(a.categoryCode)) {
                catName = c[1];
            }
        }
        return Json.obj("app_id", a.id, "app_name", a.name, "app_type", a.type, "app_version", a.version,
                "app_logo", a.logo, "app_rel_time", a.relTime, "app_author", a.author, "app_remarks", a.remarks,
                "app_desc", a.remarks, "install_url", a.installUrl, "load_url", a.loadUrl, "packagename", a.packageName,
                "app_class1_code", a.categoryCode, "app_class1_name", catName, "app_class", catName,
                "app_level", a.price, "app_size", a.size,
                "download_times", String.valueOf(a.downloads), "install_status", status, "price", a.price,
                "pricetype", priced(a) ? "1" : "0", "developername", a.author, "update_time", a.relTime,
                "enter_code", a.enterCode);
    }

    private static List<Store.App> appsOf(Request r, String enterCode) {
        List<Store.App> list = new ArrayList<>();
        for (Store.App a : r.store.apps.values()) {
            if (a.enterCode.equals(enterCode)) {
                list.add(a);
            }
        }
        return list;
    }

    private static String enterCode(Request r, Store.User u) {
        return r.has("enter_code") ? r.str("enter_code") : u == null ? "" : u.enterCode;
    }

    private static Object ads(Request r) {
        List<Object> list = new ArrayList<>();
        for (String[] ad : r.store.appAds.getOrDefault(r.str("enter_code"), new ArrayList<>())) {
            list.add(Json.obj("id", ad[0], "imageurl", ad[1], "url", ad[2]));
        }
        return Reply.ok("data", list);
    }

    private static Object allApps(Request r) {
        Store.User u = r.user();
        List<Object> list = new ArrayList<>();
        for (Store.App a : appsOf(r, enterCode(r, u))) {
            list.add(appJson(r, a, u));
        }
        return Reply.ok("data", list);
    }

    private static Object personApps(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        String enter = enterCode(r, u);
        List<Object> cats = new ArrayList<>();
        for (String[] c : r.store.appCategories.getOrDefault(enter, new ArrayList<>())) {
            cats.add(Json.obj("code", c[0], "name", c[1]));
        }
        List<Object> apps = new ArrayList<>();
        int position = 0;
        for (Map.Entry<String, String> e : r.store.personAppsOf(u).entrySet()) {
            Store.App a = r.store.apps.get(e.getKey());
            if (a != null && a.enterCode.equals(enter) && "1".equals(e.getValue())) {
                Map<String, Object> m = appJson(r, a, u);
                m.put("position", String.valueOf(position++));
                apps.add(m);
            }
        }
        return Reply.ok("categories", cats, "apps", apps);
    }

    private static Object meApps(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        Map<String, List<Object>> byCategory = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.store.personAppsOf(u).entrySet()) {
            Store.App a = r.store.apps.get(e.getKey());
            if (a == null || !"1".equals(e.getValue())) {
                continue;
            }
            Map<String, Object> json = appJson(r, a, u);
            String cat = String.valueOf(json.get("app_class1_name"));
            byCategory.computeIfAbsent(cat.isEmpty() ? "Apps" : cat, k -> new ArrayList<>()).add(json);
        }
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byCategory.entrySet()) {
            groups.add(Json.obj("groupName", e.getKey(), "apps", e.getValue()));
        }
        // the page's own entries (app_type "onconme"), which the app routes to its screens
        groups.add(Json.obj("groupName", "Mine", "apps", java.util.Arrays.asList(
                Json.obj("app_type", "onconme", "app_name", "My packets", "load_url", "oncon/me/luckypacket"),
                Json.obj("app_type", "onconme", "app_name", "Favorites", "load_url", "oncon/me/myfavorites"))));
        groups.add(Json.obj("groupName", "Settings", "apps", java.util.Arrays.asList(
                Json.obj("app_type", "onconme", "app_name", "Settings", "load_url", "oncon/me/settings"))));
        return Reply.ok("list", groups);
    }

    private static Object detail(Request r) {
        Store.App a = r.store.apps.get(r.str("app_id"));
        if (a == null) {
            return Reply.fail("3", "No such app");
        }
        return Reply.ok("app", appJson(r, a, r.user()));
    }

    private static Object installStatus(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        Store.App a = r.store.apps.get(r.str("app_id"));
        if (a == null) {
            return Reply.fail("3", "No such app");
        }
        if (!a.enterCode.equals(u.enterCode)) {
            return Reply.fail("4", "This app is not offered to your enterprise");
        }
        String status = r.str("status");
        String current = r.store.personAppsOf(u).get(a.id);
        if ("0".equals(status)) {
            if (priced(a)) {
                return Reply.fail("8", "This app has to be paid for in the app store");
            }
            r.store.personAppsOf(u).putIfAbsent(a.id, "2");
        } else if ("1".equals(status)) {
            if (priced(a) && current == null) {
                return Reply.fail("8", "Buy this app first");
            }
            r.store.personAppsOf(u).put(a.id, "1");
        } else {
            return Reply.fail("1", "status must be 0 or 1");
        }
        return Reply.ok("install_status", r.store.personAppsOf(u).get(a.id));
    }

    private static Object downloadCount(Request r) {
        Store.App a = r.store.apps.get(r.str("app_id"));
        if (a == null) {
            return Reply.fail("3", "No such app");
        }
        int n;
        try {
            n = r.has("count") ? Integer.parseInt(r.str("count")) : 1;
        } catch (NumberFormatException e) {
            return Reply.fail("1", "count must be a number");
        }
        if (n <= 0) {
            return Reply.fail("1", "count must be positive");
        }
        a.downloads += n;
        Store.User u = r.user();
        return Reply.ok("download_times", String.valueOf(a.downloads),
                "install_status", String.valueOf(appJson(r, a, u).get("install_status")));
    }

    private static Object removeApp(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        if (r.store.personAppsOf(u).remove(r.str("app_id")) == null) {
            return Reply.fail("3", "This app is not among your apps");
        }
        return Reply.ok();
    }

    private static Object managePermission(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        boolean allowed = u.admin && u.enterCode.equals(enterCode(r, u));
        return Reply.ok("permissioned", allowed ? "true" : "false");
    }

    private static Object shareApp(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        Store.App a = r.store.apps.get(r.str("app_id"));
        if (a == null) {
            return Reply.fail("3", "No such app");
        }
        String enter = enterCode(r, u);
        if (!u.admin || !u.enterCode.equals(enter) || !a.enterCode.equals(enter)) {
            return Reply.fail("4", "Only the enterprise's app admin may share apps");
        }
        if (priced(a)) {
            return Reply.fail("8", "This app has to be paid for in the app store");
        }
        int shared = 0;
        for (Store.User m : r.store.users.values()) {
            if (enter.equals(m.enterCode) && !"1".equals(r.store.personAppsOf(m).get(a.id))) {
                r.store.personAppsOf(m).put(a.id, "1");
                shared++;
            }
        }
        return Reply.ok("shared", String.valueOf(shared));
    }

    private static Object workbenches(Request r) {
        Store.User u = r.user();
        Store.Enterprise e = r.store.enterprises.get(enterCode(r, u));
        List<Object> list = new ArrayList<>();
        if (e != null) {
            list.add(Json.obj("id", e.code + "-home", "name", e.name));
        }
        return Reply.ok("data", list);
    }

    private static Object workbenchModules(Request r) {
        Store.User u = r.user();
        String id = r.str("workbench_id");
        String enter = id.endsWith("-home") ? id.substring(0, id.length() - 5) : enterCode(r, u);
        if (!r.store.enterprises.containsKey(enter)) {
            return Reply.fail("3", "No such workbench");
        }
        List<Object> modules = new ArrayList<>();
        for (String[] c : r.store.appCategories.getOrDefault(enter, new ArrayList<>())) {
            List<Object> apps = new ArrayList<>();
            for (Store.App a : appsOf(r, enter)) {
                if (a.categoryCode.equals(c[0])) {
                    apps.add(appJson(r, a, u));
                }
            }
            modules.add(Json.obj("id", c[0], "name", c[1], "apps", apps));
        }
        return Reply.ok("data", modules);
    }
}
