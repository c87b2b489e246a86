/*
 * Backend stand-in for local runs and tests: sessions, login, third-party login and binding,
 * registration, password reset, logout and the SMS codes (printed to the log, as a phone would
 * receive them).
 */
package com.bradano.backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

class UserApi extends Api {
    private final Random random = new Random();

    UserApi(BackendServer server) {
        super(server);
    }

    @Override
    void register(Map<String, BackendServer.Route> routes) {
        route(routes, "Index/app_session_id", UserApi::sessionSkeleton, this::sessionId);
        route(routes, "User/checkForLogin", Api::obj, this::checkForLogin);
        route(routes, "User/doLogin", Api::obj, this::login);
        route(routes, "User/quick_login", Api::obj, this::quickLogin);
        route(routes, "User/bindings", Api::obj, this::bind);
        route(routes, "User/doReg", Api::obj, this::doReg);
        route(routes, "User/resetPass", Api::obj, this::resetPass);
        route(routes, "User/logout", Api::obj, this::logout);
        route(routes, "Member/sendCode", Api::obj, (r, out) -> sendCode(r, out, false));
        route(routes, "Member/send_Code", Api::obj, (r, out) -> sendCode(r, out, true));
    }

    private static JsonObject sessionSkeleton() {
        JsonObject o = new JsonObject();
        o.addProperty("session_id", "");
        return o;
    }

    /** 已知的 session_id 原样返回，否则发一个新的 */
    private void sessionId(Req r, Reply out) {
        String sid = r.session();
        if (sid.isEmpty() || !st.sessions.containsKey(sid)) {
            sid = UUID.randomUUID().toString().replace("-", "");
            st.sessions.put(sid, 0);
        }
        out.obj().addProperty("session_id", sid);
        out.ok("获取成功");
    }

    private void checkForLogin(Req r, Reply out) {
        if (st.sessionUser(r.session()) != null) {
            out.ok("已登录");
        } else {
            out.fail("400", "未登录");
        }
    }

    private void bindSession(Req r, State.User u) {
        st.sessions.put(r.session(), u.id);
    }

    private void login(Req r, Reply out) {
        State.User u = st.userByPhone(r.param("userName"));
        if (u == null) {
            out.fail("400", "该手机号未注册");
        } else if (!u.password.equals(r.param("password"))) {
            out.fail("400", "密码错误");
        } else {
            bindSession(r, u);
            out.ok("登录成功");
        }
    }

    private State.User byOpenid(String loginType, String openid) {
        for (State.User u : st.users) {
            if (openid.equals(u.openids.get(loginType))) {
                return u;
            }
        }
        return null;
    }

    /** 已绑定的第三方账号直接登录；未绑定回 "400"，客户端转去绑定或注册 */
    private void quickLogin(Req r, Reply out) {
        String type = r.param("login_type");
        String openid = r.param("openid");
        if (openid.isEmpty()) {
            out.fail("401", "授权失败");
            return;
        }
        State.User u = byOpenid(type, openid);
        if (u != null) {
            bindSession(r, u);
            out.ok("登录成功");
        } else {
            st.thirdPartyNames.put(type + ":" + openid, r.param("user_name"));
            out.fail("400", "请绑定手机号");
        }
    }

    private void bindOpenid(State.User u, String type, String openid) {
        if (type.isEmpty() || openid.isEmpty()) {
            return;
        }
        for (State.User other : st.users) {
            if (openid.equals(other.openids.get(type))) {
                other.openids.remove(type);
            }
        }
        u.openids.put(type, openid);
    }

    /** 第三方账号绑定到已有的手机号账号 */
    private void bind(Req r, Reply out) {
        State.User u = st.userByPhone(r.param("phone"));
        if (u == null) {
            out.fail("400", "该手机号未注册");
        } else if (!u.password.equals(r.param("password"))) {
            out.fail("400", "密码错误");
        } else if (r.param("openid").isEmpty()) {
            out.fail("400", "授权信息有误");
        } else {
            bindOpenid(u, r.param("Reg_type"), r.param("openid"));
            bindSession(r, u);
            out.ok("绑定成功");
        }
    }

    private boolean codeMatches(Req r) {
        String code = st.smsCodes.get(r.param("phone"));
        return code != null && code.equals(r.param("authCode").trim());
    }

    /** 注册（快速注册另带 Reg_type 与 openid）；成功时 data 为新用户的会员信息 */
    private void doReg(Req r, Reply out) {
        String phone = r.param("phone");
        String password = r.param("password");
        if (phone.isEmpty()) {
            out.fail("400", "手机号码不能为空");
        } else if (st.userByPhone(phone) != null) {
            out.fail("400", "该手机号已注册");
        } else if (!codeMatches(r)) {
            out.fail("400", "验证码错误");
        } else if (password.length() < 6) {
            out.fail("400", "密码不能少于6位");
        } else if (!password.equals(r.param("cfm_password"))) {
            out.fail("400", "两次密码不一致");
        } else {
            State.User u = new State.User();
            u.id = st.nextId();
            u.phone = phone;
            u.password = password;
            String nick = st.thirdPartyNames.get(r.param("Reg_type") + ":" + r.param("openid"));
            u.user_name = nick != null && !nick.isEmpty()
                    ? nick : "爱心用户" + phone.substring(Math.max(0, phone.length() - 4));
            u.add_time = State.now();
            st.users.add(u);
            bindOpenid(u, r.param("Reg_type"), r.param("openid"));
            bindSession(r, u);
            st.inform(u.id, "欢迎加入大爱有声", "感谢您注册大爱有声，一起参与身边的公益活动吧。");
            out.data = userData(u);
            out.ok("注册成功");
        }
    }

    private void resetPass(Req r, Reply out) {
        State.User u = st.userByPhone(r.param("phone"));
        String password = r.param("password");
        if (u == null) {
            out.fail("400", "该手机号未注册");
        } else if (!codeMatches(r)) {
            out.fail("400", "验证码错误");
        } else if (password.length() < 6) {
            out.fail("400", "密码不能少于6位");
        } else if (!password.equals(r.param("cfm_password"))) {
            out.fail("400", "两次密码不一致");
        } else {
            u.password = password;
            out.ok("密码重置成功，请重新登录");
        }
    }

    /** 会话解除登录，仍是一个有效的游客会话 */
    private void logout(Req r, Reply out) {
        st.sessions.put(r.session(), 0);
        out.ok("退出登录成功");
    }

    /** 发送短信验证码：注册用 sendCode（号码须未注册），找回密码用 send_Code（号码须已注册） */
    private void sendCode(Req r, Reply out, boolean forReset) {
        String phone = r.param("telphone").trim();
        if (!phone.matches("1\\d{10}")) {
            out.fail("400", "请填写正确的手机号码");
        } else if (!forReset && st.userByPhone(phone) != null) {
            out.fail("400", "该手机号已注册");
        } else if (forReset && st.userByPhone(phone) == null) {
            out.fail("400", "该手机号未注册");
        } else {
            String code = String.format("%06d", random.nextInt(1000000));
            st.smsCodes.put(phone, code);
            System.out.println("[backend] SMS to " + phone + ": 【大爱有声】您的验证码是" + code);
            out.ok("验证码已发送");
        }
    }
}
