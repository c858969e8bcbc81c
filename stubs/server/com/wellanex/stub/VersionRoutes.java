// Test stand-in for the app's API server: launcher routes (getVersion, which decides between the formal and the vest app).
package com.wellanex.stub;

import com.alibaba.fastjson.JSONObject;

import static com.wellanex.stub.ApiServer.*;

final class VersionRoutes {
    /** Fields of getVersion's returnInfo[0] (bean UpdateInfo.ReturnInfoBean). */
    static final String[] VERSION_FIELDS = {"homeFlag", "versionCode", "versionName", "versionSize", "versionDesc",
            "versionForce", "versionUrl"};

    static void register(ApiServer s) {
        State st = s.state();
        st.addSeed("seed-version.json");

        // settings "appVersion": the published version; homeFlag "Y" opens the formal app, anything else the vest app
        s.route("/api/appVisit/getVersion", req -> {
            JSONObject v = st.data().getJSONObject("appVersion");
            if (v == null) return ok(null);
            if (!v.getJSONArray("channels").contains(req.param("source"))) return fail(201, "该渠道暂未开放");
            return ok(LoginRoutes.pick(v, VERSION_FIELDS));
        });
    }
}
