// Stand-in for the app's backend at http://app.walking.example (no registry serves it): a small
// working replacement on the JDK's com.sun.net.httpserver. It binds port 80 of the address that
// app.walking.example resolves to (-Djdk.net.hosts.file=stubs/hosts gives 127.0.0.1), reads its
// data file data.properties at start, hands each path to the module that registered it, and logs
// every request. Run alone: see README.md; tests start it in-process with Server.start().
package walkingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Server {

	/** The backend host the app names (CommonUtilities.SERVER_URL). */
	public static final String HOST = "app.walking.example";

	/** The parts of the backend, each registering its own paths: one line per module. */
	private static Module[] modules() {
		return new Module[] {
				new AppModule(),	// app notice, banner list and images, device log
				new GcmModule(),	// push registration
				new AdModule(),	// ads for AdLoader, banner click log
				new MemberModule(),	// members: nickname check, sign-up, login, info, edit, withdrawal, pictures
				new CommunityModule(),	// community: talk page, comments and their pictures, adventure group page
				new RankingModule(),	// step logs, daily, monthly and nation rankings (after MemberModule: it uses its members)
				new BmiModule(),	// BMI records
		};
	}

	/** A part of the backend: registers its paths in register and keeps its own stored data. */
	public interface Module {
		void register(Server server);
	}

	/** Answers one request. IllegalArgumentException and GeneralSecurityException answer 400. */
	public interface Handler {
		void handle(Request request) throws Exception;
	}

	private final File dir;
	private final Properties data = new Properties();
	private final HttpServer http;
	private final Map<Class<?>, Module> modules = new LinkedHashMap<>();
	private final List<Request> log = new CopyOnWriteArrayList<>();

	private Server(File dir) throws IOException {
		this.dir = dir;
		try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "data.properties")), StandardCharsets.UTF_8)) {
			data.load(in);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
		http.createContext("/", exchange -> dispatch(exchange, null));
		for (Module module : modules()) {
			modules.put(module.getClass(), module);
			module.register(this);
		}
	}

	/** Starts a server on the files in stubs/server (or -Dwalkingserver.dir). */
	public static Server start() throws IOException {
		Server server = new Server(new File(System.getProperty("walkingserver.dir", "stubs/server")));
		server.http.start();
		System.out.println("[server] http://" + HOST + "/ on " + server.http.getAddress());
		return server;
	}

	public void stop() {
		http.stop(0);
		System.out.println("[server] stopped");
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	/** Hands the path to the handler; a path ending in '/' takes every path under it. */
	public void handle(String path, Handler handler) {
		http.createContext(path, exchange -> dispatch(exchange, handler));
	}

	/** A value of the data file, or as set since; null when there is none. */
	public String value(String key) {
		return data.getProperty(key);
	}

	/** Changes a data value of the running server, as if its data file said so (null: no such line). */
	public void set(String key, String value) {
		if (value == null) {
			data.remove(key);
		} else {
			data.setProperty(key, value);
		}
	}

	/** The folder of the data file and of the files the server serves. */
	public File dir() {
		return dir;
	}

	/** The app's StringEncrypter on the server's side, with the data file's key and IV. */
	public Crypto crypto() {
		return new Crypto(value("security_key"), value("security_iv"));
	}

	public <T extends Module> T module(Class<T> cls) {
		return cls.cast(modules.get(cls));
	}

	/** The requests received so far, oldest first, on the given path (all when null). */
	public List<Request> requests(String path) {
		List<Request> found = new ArrayList<>();
		for (Request request : log) {
			if (path == null || path.equals(request.path)) {
				found.add(request);
			}
		}
		return found;
	}

	private void dispatch(HttpExchange exchange, Handler handler) throws IOException {
		Request request = new Request(exchange);
		log.add(request);
		System.out.println("[server] " + request);
		try {
			String context = exchange.getHttpContext().getPath();
			if (handler == null || !context.endsWith("/") && !context.equals(request.path)) {
				request.text(404, "not found");
			} else {
				handler.handle(request);
			}
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			request.text(400, String.valueOf(e));
		} catch (Exception e) {
			e.printStackTrace();
			request.text(500, String.valueOf(e));
		} finally {
			exchange.close();
		}
	}
}
