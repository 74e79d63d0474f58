// Part of the stand-in for the app's backend (see Server): the members. It stands in for the
// nickname check (/api/member/nick_check.asp), sign-up (/api/member/new.asp, multipart), login
// (/api/member/login.asp, setting the cookie CK_NickIdx), member info (/api/member/info.asp), edit
// (/api/member/edit.asp, multipart), withdrawal (/api/member/delete.asp) and the members' pictures
// (/api/member/picture/), kept in a temporary folder while the server runs. Passwords are kept and
// compared as the app sends them (encrypted). A refusal is RESULT N with MSG ending in the two-digit
// number of the app's message_code entry (index + 1).
package walkingserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MemberModule implements Server.Module {

	/** A member; passwd as the app sent it (encrypted), picture the stored file or null. */
	public static final class Member {
		public final String idx;
		public final String nickName;
		public volatile String passwd;
		public volatile String sex;
		public volatile int country;
		public volatile File picture;
		public volatile boolean withdrawn;

		Member(String idx, String nickName, String passwd, String sex, int country) {
			this.idx = idx;
			this.nickName = nickName;
			this.passwd = passwd;
			this.sex = sex;
			this.country = country;
		}
	}

	/** A refusal: RESULT N with MSG ending in the number of the app's message. */
	private static final class Refusal extends Exception {
		final int number;

		Refusal(int number) {
			super(null, null, false, false);
			this.number = number;
		}
	}

	/** Every member by CK_NickIdx, withdrawn ones too. */
	public final Map<String, Member> members = new ConcurrentHashMap<>();

	private final AtomicInteger lastIdx = new AtomicInteger();
	private File pictures;

	@Override
	public void register(Server server) {
		pictures = temporaryFolder("walkingserver-members");
		handle(server, "/api/member/nick_check.asp", r -> checkNickName(r.params.get("nickName")));
		handle(server, "/api/member/new.asp", r -> {
			String nickName = checkNickName(r.params.get("nickName"));
			Member member = add(nickName, r.params.get("passwd"), r.params.get("sex"), Integer.parseInt(r.params.get("country")));
			setPicture(member, r);
			System.out.println("[server] member " + member.idx + " signed up: " + nickName);
		});
		handle(server, "/api/member/login.asp", r -> {
			String nickName = r.params.get("nickName");
			if (nickName == null || nickName.isEmpty()) {
				throw new Refusal(1);
			}
			Member member = memberByNickName(nickName);
			if (member == null) {
				throw new Refusal(members.values().stream().anyMatch(m -> m.nickName.equals(nickName)) ? 8 : 6);
			}
			if (!member.passwd.equals(r.params.get("passwd"))) {
				throw new Refusal(7);
			}
			r.setCookie("CK_NickIdx", member.idx);
		});
		server.handle("/api/member/info.asp", r -> {
			try {
				Member member = caller(r);
				r.json(Json.obj("RESULT", "Y", "MSG", "OK", "THUMBNAIL", pictureUrl(member),
						"NICKNAME", server.crypto().encrypt(member.nickName), "SEX", member.sex, "COUNTRY", member.country));
			} catch (Refusal refusal) {
				refuse(r, refusal.number);
			}
		});
		handle(server, "/api/member/edit.asp", r -> {
			Member member = caller(r);
			if (!member.passwd.equals(r.params.get("passwd"))) {
				throw new Refusal(7);
			}
			int country = Integer.parseInt(r.params.get("country"));
			String newPasswd = r.params.get("newpasswd");
			if (newPasswd != null && !newPasswd.isEmpty()) {
				member.passwd = newPasswd;
			}
			member.sex = r.params.get("sex");
			member.country = country;
			setPicture(member, r);
		});
		handle(server, "/api/member/delete.asp", r -> {
			Member member = caller(r);
			member.withdrawn = true;
			deletePicture(member);
			System.out.println("[server] member " + member.idx + " withdrew");
		});
		server.handle("/api/member/picture/", r -> r.file(new File(pictures, new File(r.path).getName())));
	}

	/** The member with this CK_NickIdx, or null (also when withdrawn). */
	public Member member(String nickIdx) {
		Member member = nickIdx == null ? null : members.get(nickIdx);
		return member == null || member.withdrawn ? null : member;
	}

	/** The member using this nickname (withdrawn ones are not), or null. */
	public Member memberByNickName(String nickName) {
		for (Member member : members.values()) {
			if (!member.withdrawn && member.nickName.equals(nickName)) {
				return member;
			}
		}
		return null;
	}

	/** The URL the server serves the member's picture at, or "" when there is none. */
	public String pictureUrl(Member member) {
		File picture = member.picture;
		return picture == null ? "" : "http://" + Server.HOST + "/api/member/picture/" + picture.getName();
	}

	/**
	 * Signs a member up as new.asp does (passwd as the app sends it, encrypted) and returns it; a
	 * test logs it in with App.setLogin("CK_NickIdx=" + member.idx).
	 */
	public synchronized Member add(String nickName, String passwd, String sex, int country) {
		Member member = new Member(String.valueOf(lastIdx.incrementAndGet()), nickName, passwd, sex, country);
		members.put(member.idx, member);
		return member;
	}

	/** Answers RESULT Y when the handler returns, RESULT N with the refusal's number when it refuses. */
	private void handle(Server server, String path, Server.Handler handler) {
		server.handle(path, r -> {
			try {
				synchronized (this) {
					handler.handle(r);
				}
				r.json(Json.obj("RESULT", "Y", "MSG", "OK"));
			} catch (Refusal refusal) {
				refuse(r, refusal.number);
			}
		});
	}

	/** Answers a refusal: RESULT N with MSG ERRnn, nn the number of the app's message (index + 1). */
	static void refuse(Request r, int number) throws IOException {
		System.out.println("[server] refused " + r.path + ": " + String.format("%02d", number));
		r.json(Json.obj("RESULT", "N", "MSG", String.format("ERR%02d", number)));
	}

	/** A free nickname. */
	private String checkNickName(String nickName) throws Refusal {
		if (nickName == null || nickName.isEmpty()) {
			throw new Refusal(1);
		}
		if (memberByNickName(nickName) != null) {
			throw new Refusal(3);
		}
		return nickName;
	}

	/** The member named by the parameter CK_NickIdx. */
	private Member caller(Request r) throws Refusal {
		Member member = members.get(r.params.getOrDefault("CK_NickIdx", ""));
		if (member == null) {
			throw new Refusal(9);
		}
		if (member.withdrawn) {
			throw new Refusal(8);
		}
		return member;
	}

	/** Stores the sent picture as the member's, or removes the member's on img_del=Y. */
	private void setPicture(Member member, Request r) throws IOException {
		Request.Part image = r.files.get("user_img");
		if (image != null) {
			setPicture(member, image.fileName, image.data);
		} else if ("Y".equals(r.params.get("img_del"))) {
			deletePicture(member);
		}
	}

	/** Stores the picture as the member's (served at pictureUrl), replacing any it had. */
	public void setPicture(Member member, String fileName, byte[] data) throws IOException {
		File picture = store(pictures, member.idx, fileName, data);
		deletePicture(member);
		member.picture = picture;
	}

	private static void deletePicture(Member member) {
		File picture = member.picture;
		member.picture = null;
		if (picture != null) {
			picture.delete();
		}
	}

	/** A new temporary folder for stored files, deleted when the server's JVM exits. */
	static File temporaryFolder(String name) {
		try {
			File folder = Files.createTempDirectory(name).toFile();
			folder.deleteOnExit();
			return folder;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the data in the folder as prefix_time with the sent file name's extension. */
	static File store(File folder, String prefix, String fileName, byte[] data) throws IOException {
		String extension = fileName.replaceAll("^.*[/\\\\]", "").replaceAll("^[^.]*", "");
		File file = new File(folder, prefix + "_" + System.nanoTime() + extension);
		Files.write(file.toPath(), data);
		file.deleteOnExit();
		return file;
	}
}
