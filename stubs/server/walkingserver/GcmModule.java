// Part of the stand-in for the app's backend (see Server): the push server's device registry,
// standing in for /gcm/gcm_auto.asp and /gcm/gcm_auto_unregister.asp (what ServerUtilities posts).
package walkingserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GcmModule implements Server.Module {

	/** A registered device; phoneNum as the app read it (sent encrypted after URL-encoding). */
	public static final class Device {
		public final String regId;
		public final String deviceId;
		public final String market;
		public final String phoneNum;
		public final String appPath;

		Device(String regId, String deviceId, String market, String phoneNum, String appPath) {
			this.regId = regId;
			this.deviceId = deviceId;
			this.market = market;
			this.phoneNum = phoneNum;
			this.appPath = appPath;
		}
	}

	/** The registered devices by registration id. */
	public final Map<String, Device> devices = new ConcurrentHashMap<>();

	@Override
	public void register(Server server) {
		server.handle("/gcm/gcm_auto.asp", request -> {
			String phoneNum = URLDecoder.decode(server.crypto().decrypt(request.require("phoneNum")), StandardCharsets.UTF_8);
			Device device = new Device(request.require("regId"), request.require("deviceId"), request.require("market"),
					phoneNum, request.params.get("appPath"));
			devices.put(device.regId, device);
			System.out.println("[server] registered " + device.regId + " for " + device.deviceId + ", " + device.market + ", " + phoneNum);
			request.json(Json.obj("RESULT", "Y"));
		});
		server.handle("/gcm/gcm_auto_unregister.asp", request ->
				request.json(Json.obj("RESULT", devices.remove(request.require("regId")) != null ? "Y" : "N")));
	}
}
