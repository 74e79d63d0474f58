// Part of the stand-in for the app's backend (see Server): the community. It stands in for the talk
// page of the community tab (/community/talk.asp: the stored comments, newest first, each with its
// writer's nickname and picture, the nickname it
// mentions and its picture, and links whose script calls the app's WalkingBridge), comment
// registration (/api/community/comment_reg.asp, multipart: CK_NickIdx, comment as
// "nick###SUDA###text" when it mentions a nickname, optional file upImg), the comments' pictures
// (/community/picture/, kept in a temporary folder while the server runs) and the adventure group
// page (/community/adventure.asp: the members who talk here). Writers are MemberModule's members. A
// refusal is RESULT N with MSG ending in the two-digit number of the app's message_code entry
// (index + 1), as for accounts.
package walkingserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommunityModule implements Server.Module {

	/** A comment; mention the nickname it mentions or null, picture the stored file or null. */
	public static final class Comment {
		public final int no;
		public final String memberIdx;
		public final String mention;
		public final String text;
		public final File picture;
		public final long time;

		Comment(int no, String memberIdx, String mention, String text, File picture, long time) {
			this.no = no;
			this.memberIdx = memberIdx;
			this.mention = mention;
			this.text = text;
			this.picture = picture;
			this.time = time;
		}
	}

	public static final String TALK = "http://" + Server.HOST + "/community/talk.asp";
	public static final String ADVENTURE = "http://" + Server.HOST + "/community/adventure.asp";
	/** What separates a mentioned nickname from the text in a sent comment. */
	public static final String MENTION = "###SUDA###";

	/** The comments, oldest first. */
	public final List<Comment> comments = new CopyOnWriteArrayList<>();

	private File pictures;
	private MemberModule members;

	@Override
	public void register(Server server) {
		pictures = MemberModule.temporaryFolder("walkingserver-community");
		members = server.module(MemberModule.class);
		server.handle("/api/community/comment_reg.asp", r -> {
			int refusal = post(r);
			if (refusal != 0) {
				MemberModule.refuse(r, refusal);
				return;
			}
			System.out.println("[server] comment " + comments.size() + " posted");
			r.json(Json.obj("RESULT", "Y", "MSG", "OK"));
		});
		server.handle("/community/talk.asp", r -> html(r, talkPage()));
		server.handle("/community/adventure.asp", r -> html(r, adventurePage()));
		server.handle("/community/picture/", r -> r.file(new File(pictures, new File(r.path).getName())));
	}

	/** Stores the sent comment; 0, or the number of the refusal. */
	private synchronized int post(Request r) throws IOException {
		MemberModule.Member member = members.member(r.params.get("CK_NickIdx"));
		if (member == null) {
			return 9;
		}
		String text = r.params.getOrDefault("comment", "");
		String mention = null;
		int at = text.indexOf(MENTION);
		if (at >= 0) {
			mention = text.substring(0, at).trim();
			text = text.substring(at + MENTION.length());
			if (members.memberByNickName(mention) == null) {
				return 6;
			}
		}
		Request.Part image = r.files.get("upImg");
		File picture = image == null ? null : MemberModule.store(pictures, String.valueOf(comments.size() + 1), image.fileName, image.data);
		comments.add(new Comment(comments.size() + 1, member.idx, mention, text, picture, System.currentTimeMillis()));
		return 0;
	}

	/** The URL the server serves the comment's picture at, or "" when it has none. */
	public static String pictureUrl(Comment comment) {
		return comment.picture == null ? "" : "http://" + Server.HOST + "/community/picture/" + comment.picture.getName();
	}

	private String talkPage() {
		List<String> all = new ArrayList<>();
		StringBuilder list = new StringBuilder();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment comment = comments.get(i);
			MemberModule.Member writer = members.members.get(comment.memberIdx);
			String picture = pictureUrl(comment);
			all.add(picture);
			list.append("<div class=\"comment\" id=\"c").append(comment.no).append("\">");
			if (!members.pictureUrl(writer).isEmpty()) {
				list.append(link("WalkingBridge.startActivityMemberPicture(" + js(members.pictureUrl(writer)) + ")",
						"<img class=\"member\" src=\"" + text(members.pictureUrl(writer)) + "\">"));
			}
			list.append(writer.withdrawn ? "<b>" + text(writer.nickName) + "</b>"
					: link("WalkingBridge.addTalkZoneListNickName(" + js(writer.nickName) + "," + js(writer.idx) + ")", "<b>" + text(writer.nickName) + "</b>"));
			list.append(" <small>").append(format.format(new Date(comment.time))).append("</small><p>");
			if (comment.mention != null) {
				list.append("<span class=\"mention\">@").append(text(comment.mention)).append("</span> ");
			}
			list.append(text(comment.text)).append("</p>");
			if (!picture.isEmpty()) {
				list.append("<img class=\"picture\" src=\"").append(text(picture)).append("\"><br>")
						.append(link("WalkingBridge.setCommunityImageDownload([" + js(picture) + "])", "Save picture")).append(' ');
			}
			list.append(link("WalkingBridge.sendShareIntentText(" + js(TALK + "#c" + comment.no) + ")", "Share")).append("</div>\n");
		}
		StringBuilder page = new StringBuilder(head("Walking talk"));
		page.append("<p>").append(link("WalkingBridge.launchAdventureGroupActivity('Adventure group','Walk with us'," + js(ADVENTURE) + ")", "Adventure group"));
		StringBuilder urls = new StringBuilder();
		for (String url : all) {
			urls.append(urls.length() == 0 ? "" : ",").append(js(url));
		}
		page.append(" | ").append(link("WalkingBridge.setCommunityImageDownload([" + urls + "])", "Save all pictures"));
		page.append(" | ").append(link("WalkingBridge.reload()", "Reload")).append("</p>\n");
		page.append(comments.isEmpty() ? "<p>No comments yet. Write the first one!</p>" : list);
		return page.append("</body></html>").toString();
	}

	/** The members who posted comments (withdrawn ones are not), most comments first. */
	private String adventurePage() {
		Map<MemberModule.Member, Integer> counts = new LinkedHashMap<>();
		for (Comment comment : comments) {
			MemberModule.Member member = members.member(comment.memberIdx);
			if (member != null) {
				counts.merge(member, 1, Integer::sum);
			}
		}
		StringBuilder page = new StringBuilder(head("Adventure group"));
		page.append("<p>").append(counts.size()).append(counts.size() == 1 ? " walker talks" : " walkers talk").append(" here.</p>\n<ol>");
		counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(entry -> {
			String picture = members.pictureUrl(entry.getKey());
			page.append("<li>").append(picture.isEmpty() ? "" : link("WalkingBridge.startActivityMemberPicture(" + js(picture) + ")",
					"<img class=\"member\" src=\"" + text(picture) + "\">"));
			page.append("<b>").append(text(entry.getKey().nickName)).append("</b> ").append(entry.getValue()).append(entry.getValue() == 1 ? " comment" : " comments").append("</li>\n");
		});
		page.append("</ol><p>").append(link("WalkingBridge.activityFinish()", "Back to the talk")).append("</p>");
		return page.append("</body></html>").toString();
	}

	private static String head(String title) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title><style>img.member{width:40px;height:40px;border-radius:20px}"
				+ "img.picture{max-width:100%}.mention{color:#1565C0}.comment{border-bottom:1px solid #ccc;padding:8px}</style>"
				+ "</head><body>\n";
	}

	private static String link(String script, String html) {
		return "<a href=\"#\" onclick=\"" + text(script) + ";return false\">" + html + "</a>";
	}

	/** A JavaScript string literal. */
	private static String js(String s) {
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "") + "'";
	}

	/** Text or an attribute value in HTML. */
	private static String text(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void html(Request r, String page) throws IOException {
		r.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
