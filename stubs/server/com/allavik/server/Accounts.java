// Accounts: texted/mailed codes, registration by phone or mail, password reset, and saving a profile (with its avatar).
// Login and reading a profile (phonelogin, exhibitorlogin, userinfoget) are in StubServer.
package com.allavik.server;

import static com.allavik.server.StubServer.ok;
import static com.allavik.server.StubServer.reply;
import static com.allavik.server.StubServer.t;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

final class Accounts {
	/** The profile fields userinforeg saves; the app URL-encodes all but usergh. */
	private static final String[] SAVED = { "username", "cpname", "userphone", "userposition", "usercity", "usercountry",
			"usersex", "useradress", "userfax", "usermail", "usergh" };

	static void register(StubServer s) {
		// asktype 1 = a phone (contury: its area code), 2 = a mail address; the code is kept and printed.
		s.routes.put("phoneregister", r -> {
			String to = r.p("user_phone");
			if (to.isEmpty() || !("1".equals(r.p("asktype")) || "2".equals(r.p("asktype")) && to.contains("@"))) {
				return reply(101, t(r, "手机号或邮箱有误", "Wrong phone number or mail address"));
			}
			s.sendCode(to);
			return ok().put("msg", t(r, "验证码已发送", "The code has been sent"));
		});
		// regtype 1 = register a visitor by phone, 2 = set a new password for a phone or mail; the code must match.
		s.routes.put("phoneregister_setpasswd", r -> {
			String to = r.p("user_phone"), area = r.p("country").replace("+", "").trim();
			if (to.isEmpty() || !r.p("validation").equals(s.codes.get(to))) {
				return reply(105, t(r, "验证码错误", "Wrong code"));
			}
			if (r.p("passwd").isEmpty()) {
				return reply(106, t(r, "请输入密码", "Enter a password"));
			}
			JSONObject a = find(s, to, area);
			if ("1".equals(r.p("regtype"))) {
				if (a != null) {
					return reply(102, t(r, "该手机号已注册", "This phone number is already registered"));
				}
				a = add(s, r.p("passwd")).put("phone", to).put("areacode", area).put("userphone", to);
			} else if (a == null) {
				return reply(103, t(r, "账号不存在", "No such account"));
			} else {
				a.put("passwd", r.p("passwd"));
			}
			s.codes.remove(to);
			return ok().put("msg", "1".equals(r.p("regtype")) ? t(r, "注册成功", "Registered") : t(r, "密码已修改", "Password changed"))
					.put("userid", a.getInt("userid"));
		});
		s.routes.put("mailregister", r -> {
			String mail = r.p("user_mail");
			if (!mail.matches("[^@\\s]+@[^@\\s]+")) {
				return reply(101, t(r, "邮箱格式有误", "Wrong mail address"));
			}
			if (r.p("passwd").isEmpty()) {
				return reply(106, t(r, "请输入密码", "Enter a password"));
			}
			if (find(s, mail, "") != null) {
				return reply(102, t(r, "该邮箱已注册", "This mail address is already registered"));
			}
			JSONObject a = add(s, r.p("passwd")).put("mail", mail).put("usermail", mail);
			return ok().put("msg", t(r, "注册成功", "Registered")).put("userid", a.getInt("userid"));
		});
		// Multipart: the text fields and at most one picture, part "faceImage".
		s.routes.put("userinforeg", r -> {
			JSONObject a = s.user(r);
			if (a == null) {
				return StubServer.denied(r);
			}
			for (String k : SAVED) {
				a.put(k, k.equals("usergh") ? r.p(k) : StubServer.decode(r.p(k)));
			}
			if (!r.files.isEmpty()) {
				a.put("head_img", r.files.get(0));
			}
			return ok().put("head_img", a.optString("head_img"));
		});
	}

	/** The account with this mail address, or with this phone number (and area code, when one is given). */
	static JSONObject find(StubServer s, String who, String area) {
		for (JSONObject a : s.accounts.values()) {
			if (who.contains("@") ? who.equalsIgnoreCase(a.optString("mail"))
					: who.equals(a.optString("phone")) && (area.isEmpty() || area.equals(a.optString("areacode")))) {
				return a;
			}
		}
		return null;
	}

	private static JSONObject add(StubServer s, String passwd) throws JSONException {
		int id = s.accounts.isEmpty() ? 1 : Collections.max(s.accounts.keySet()) + 1;
		JSONObject a = new JSONObject().put("userid", id).put("role", StubServer.VISITOR).put("passwd", passwd);
		for (String k : StubServer.PROFILE) {
			a.put(k, "");
		}
		s.accounts.put(id, a);
		return a;
	}
}
