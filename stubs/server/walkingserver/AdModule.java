// Part of the stand-in for the app's backend (see Server): the ad server the app's AdLoader asks
// (/ad/primary, then /ad/secondary after a failure; form app, ver, key, type, prod, house) with the
// ads of the data file data.properties, and the banner click log (/api/log/banner_click_log.asp).
package walkingserver;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdModule implements Server.Module {

	/** The banner ids the click log received, oldest first. */
	public final List<String> bannerClicks = new CopyOnWriteArrayList<>();

	@Override
	public void register(Server server) {
		server.handle("/api/log/banner_click_log.asp", request -> {
			bannerClicks.add(request.require("banner_id"));
			request.json(Json.obj("RESULT", "Y"));
		});
		server.handle("/ad/primary", request -> ad(server, request, "primary"));
		server.handle("/ad/secondary", request -> ad(server, request, "secondary"));
	}

	/**
	 * The ad the data file names for this URL and prod (ads.URL.PROD = ad id), count 0 when it
	 * names none; result 1 for a media key it does not serve (ad_keys). The interval is null when
	 * the data file gives none.
	 */
	private static void ad(Server server, Request request, String place) throws Exception {
		String key = request.require("key");
		String prod = request.require("prod");
		if (!Arrays.asList(server.value("ad_keys").split(",")).contains(key)) {
			request.json(Json.obj("result", "1"));
			return;
		}
		String id = server.value("ads." + place + "." + prod);
		String value = server.value("ad_interval");
		Integer interval = value == null || value.isBlank() ? null : Integer.valueOf(value.trim());
		if (id == null || id.isBlank()) {
			request.json(Json.obj("result", "0", "data", Json.obj("interval", interval, "count", 0)));
			return;
		}
		String ad = "ad." + id.trim() + ".";
		request.json(Json.obj("result", "0", "data", Json.obj("interval", interval, "count", 1,
				"convert", server.value(ad + "convert"),
				"ad", Json.obj("adm", server.value(ad + "adm"), "bgcolor", server.value(ad + "bgcolor")))));
	}
}
