// Part of the stand-in for the app's backend (see Server): the push server's device registry,
// standing in for /gcm/gcm_auto.asp and /gcm/gcm_auto_unregister.asp (what ServerUtilities posts),
// and its push logs: /gcm/push_received_log.asp (GcmIntentService, a push arrived) and
// /gcm/push_connected_log.asp (GCMNotificationGatewayActivity, its notification was opened). A
// push's images are files in images/, served under /images/ (AppModule).
package walkingserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
	/** The push ids of the received-push log, oldest first. */
	public final List<String> receivedPushIds = new CopyOnWriteArrayList<>();
	/** The push ids of the connected-push log (a push's notification opened), oldest first. */
	public final List<String> connectedPushIds = new CopyOnWriteArrayList<>();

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
		server.handle("/gcm/push_received_log.asp", request -> {
			receivedPushIds.add(request.require("push_id"));
			request.json(Json.obj("RESULT", "Y"));
		});
		server.handle("/gcm/push_connected_log.asp", request -> {
			connectedPushIds.add(request.require("push_id"));
			request.json(Json.obj("RESULT", "Y"));
		});
	}
}
