// Part of the stand-in for the app's backend (see Server): what IntroActivity asks at start. It
// stands in for the app notice (/api/app/app_info.asp), the banner list per market
// (/api/app/banner_list.asp) with the banner images it names (/images/), and the device log
// (/api/log/device_log.asp), all from the data file data.properties.
package walkingserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppModule implements Server.Module {

	/** The devices' ids the device log received, decrypted, oldest first. */
	public final List<String> deviceIds = new CopyOnWriteArrayList<>();

	@Override
	public void register(Server server) {
		server.handle("/api/app/app_info.asp", request -> appInfo(server, request));
		server.handle("/api/app/banner_list.asp", request -> bannerList(server, request));
		server.handle("/images/", request -> request.file(new File(server.dir(), "images/" + new File(request.path).getName())));
		server.handle("/api/log/device_log.asp", request -> {
			String deviceId = server.crypto().decrypt(request.require("device_id"));
			deviceIds.add(deviceId);
			System.out.println("[server] device log: " + deviceId);
			request.json(Json.obj("RESULT", "Y"));
		});
	}

	/**
	 * The update notice when the asked version code is below latest_version_code (forced when
	 * closeYn says so), and the end-of-service notice, as the data file says.
	 */
	private void appInfo(Server server, Request request) throws Exception {
		boolean update = Integer.parseInt(request.require("version_code")) < Integer.parseInt(server.value("latest_version_code"));
		request.json(Json.obj(
				"updateYn", update ? "Y" : "N",
				"viewCnt", Integer.parseInt(server.value("viewCnt")),
				"versionMsg", server.value("versionMsg"),
				"closeYn", update ? server.value("closeYn") : "N",
				"url", server.value("url"),
				"endUpdateYn", server.value("endUpdateYn"),
				"endViewCnt", server.value("endViewCnt"),
				"endMsg", server.value("endMsg"),
				"endUrl", server.value("endUrl")));
	}

	private void bannerList(Server server, Request request) throws Exception {
		String market = request.require("market");
		request.json(Json.obj(
				"INTRO_BANNER", banners(server, market, "INTRO_BANNER"),
				"DETAIL_BOTTOM_BANNER", banners(server, market, "DETAIL_BOTTOM_BANNER")));
	}

	/** The banners the data file lists for the market and place (banners.MARKET.PLACE = ids). */
	private static Json banners(Server server, String market, String place) {
		List<Json> banners = new ArrayList<>();
		String ids = server.value("banners." + market + "." + place);
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			String key = "banner." + id.trim() + ".";
			if (!id.isBlank()) {
				banners.add(Json.obj(
						"banner_id", id.trim(),
						"img_url", "http://" + Server.HOST + "/images/" + server.value(key + "img"),
						"link_url", server.value(key + "link_url"),
						"btype", server.value(key + "btype")));
			}
		}
		return Json.array(banners);
	}
}
