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
		try {
			pictures = Files.createTempDirectory("walkingserver-members").toFile();
			pictures.deleteOnExit();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		handle(server, "/api/member/nick_check.asp", r -> checkNickName(r.params.get("nickName")));
		handle(server, "/api/member/new.asp", r -> {
			String nickName = checkNickName(r.params.get("nickName"));
			String passwd = password(r.params.get("passwd"));
			String sex = sex(r.params.get("sex"));
			int country = country(r.params.get("country"));
			Request.Part image = image(r);
			Member member = add(nickName, passwd, sex, country);
			setPicture(member, image, r);
			System.out.println("[server] member " + member.idx + " signed up: " + nickName);
		});
		handle(server, "/api/member/login.asp", r -> {
			String nickName = r.params.get("nickName");
			if (nickName == null || nickName.isEmpty()) {
				throw new Refusal(1);
			}
			String passwd = password(r.params.get("passwd"));
			Member member = memberByNickName(nickName);
			if (member == null) {
				throw new Refusal(members.values().stream().anyMatch(m -> m.nickName.equals(nickName)) ? 8 : 6);
			}
			if (!member.passwd.equals(passwd)) {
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
				refuse(r, refusal);
			}
		});
		handle(server, "/api/member/edit.asp", r -> {
			Member member = caller(r);
			if (!member.passwd.equals(password(r.params.get("passwd")))) {
				throw new Refusal(7);
			}
			String sex = sex(r.params.get("sex"));
			int country = country(r.params.get("country"));
			Request.Part image = image(r);
			String newPasswd = r.params.get("newpasswd");
			if (newPasswd != null && !newPasswd.isEmpty()) {
				member.passwd = newPasswd;
			}
			member.sex = sex;
			member.country = country;
			setPicture(member, image, r);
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
				refuse(r, refusal);
			}
		});
	}

	private static void refuse(Request r, Refusal refusal) throws IOException {
		System.out.println("[server] refused " + r.path + ": " + String.format("%02d", refusal.number));
		r.json(Json.obj("RESULT", "N", "MSG", String.format("ERR%02d", refusal.number)));
	}

	/** A free nickname of letters, digits and '_' (1 to 20 of them). */
	private String checkNickName(String nickName) throws Refusal {
		if (nickName == null || nickName.isEmpty()) {
			throw new Refusal(1);
		}
		if (nickName.length() > 20 || !nickName.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '_')) {
			throw new Refusal(5);
		}
		if (memberByNickName(nickName) != null) {
			throw new Refusal(3);
		}
		return nickName;
	}

	/** The member named by the parameter CK_NickIdx. */
	private Member caller(Request r) throws Refusal {
		String idx = r.params.get("CK_NickIdx");
		if (idx == null || idx.isEmpty()) {
			throw new Refusal(9);
		}
		Member member = members.get(idx);
		if (member == null) {
			throw new Refusal(33);
		}
		if (member.withdrawn) {
			throw new Refusal(8);
		}
		return member;
	}

	private static String password(String passwd) throws Refusal {
		if (passwd == null || passwd.isEmpty()) {
			throw new Refusal(2);
		}
		return passwd;
	}

	private static String sex(String sex) throws Refusal {
		if (!"M".equals(sex) && !"F".equals(sex)) {
			throw new Refusal(32);
		}
		return sex;
	}

	/** A country number 1..30 (index into the app's country_code; 0 is "choose"). */
	private static int country(String country) throws Refusal {
		try {
			int number = Integer.parseInt(country);
			if (number >= 1 && number <= 30) {
				return number;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Refusal(19);
	}

	/** The picture sent as user_img, or null; refused when empty or not an image. */
	private static Request.Part image(Request r) throws Refusal {
		Request.Part image = r.files.get("user_img");
		if (image != null && image.data.length == 0) {
			throw new Refusal(10);
		}
		if (image != null && image.contentType != null && !image.contentType.startsWith("image/")) {
			throw new Refusal(30);
		}
		return image;
	}

	/** Stores the sent picture as the member's, or removes the member's on img_del=Y. */
	private void setPicture(Member member, Request.Part image, Request r) throws IOException {
		if (image != null) {
			setPicture(member, image.fileName, image.data);
		} else if ("Y".equals(r.params.get("img_del"))) {
			deletePicture(member);
		}
	}

	/** Stores the picture as the member's (served at pictureUrl), replacing any it had. */
	public void setPicture(Member member, String fileName, byte[] data) throws IOException {
		String extension = fileName.replaceAll("^.*[/\\\\]", "").replaceAll("^[^.]*", "");
		File picture = new File(pictures, member.idx + "_" + System.nanoTime() + extension);
		Files.write(picture.toPath(), data);
		picture.deleteOnExit();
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
}
