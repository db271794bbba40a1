/* Stand-in service: the actions of the app's start screens. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.ZipOutputStream;

class StartActions {
    static void register(Map<String, ServiceServer.Action> m) {
        // Pay and app settings (SplashActivity.next).
        m.put("GetWebAlipayConfig", r -> {
            JsonObject config = Store.db.getAsJsonObject("config"), o = new JsonObject();
            if (config == null) return Reply.ok(new JsonArray());
            for (String f : new String[]{"PartnerID", "SellerNo", "PrivateKey", "AlipayPublicKey", "NotifyUrl",
                    "ValidationCodeEffectionTime", "PageSize", "WeiXinPaySignKey", "WeiXinPartnerId",
                    "WeiXinPartnerKey", "WeiXinNotifyUrl"}) o.add(f, config.get(f));
            return Reply.one(o);
        });
        // The newest version (Splash, Main and the Me tab compare VersionNo with their own version name).
        m.put("SelectAppVersionInfo", r -> {
            JsonObject config = Store.db.getAsJsonObject("config"), o = new JsonObject();
            for (String f : new String[]{"VersionNo", "VersionName", "VersionPath", "Description"}) o.add(f, config.get(f));
            return Reply.one(o);
        });
        // The package VersionPath names: a small (empty) archive, as an .apk is one.
        m.put("essential.apk", r -> {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            new ZipOutputStream(b).close();
            return b.toByteArray();
        });
    }
}
