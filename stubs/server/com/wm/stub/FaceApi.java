/*
 * Backend stand-in (see StubServer) for photo verification: CheckPersonInfoNew checks the identity against the
 * registry in data/face-identities.json (idcard, name, review) and the photo (a JPEG that is not blank), then accepts the person at once
 * (review "none") or puts them under manual review and answers the id and beatUrl to poll. GetCertifyResult (the
 * beatUrl) answers "in review" until the REVIEW_POLLS-th poll, then the registry's decision: "approve", "more"
 * (more data needed) or "reject" (a failed state). An accepted or approved person is stored as a user (AccountApi) with name, tel and photo.
 */
package com.wm.stub;

import static com.wm.stub.StubServer.fail;
import static com.wm.stub.StubServer.ok;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class FaceApi {
    /** Polls a manual review takes before it is decided. */
    static final int REVIEW_POLLS = 2;

    static class Submission {
        String idcard, name, tel, photo, review;
        int polls;
    }

    private static final Map<String, String[]> identities = new HashMap<>(); // idcard -> {name, review}
    private static final Map<String, Submission> pending = new HashMap<>(); // id -> submission
    private static int nextId = 1;

    static {
        try {
            for (JSONObject o : StubServer.rows("face-identities.json")) {
                identities.put(o.getString("idcard"), new String[]{o.getString("name"), o.getString("review")});
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A photo with no content (all one grey level, give or take 8) shows no face. */
    private static boolean blank(BufferedImage img) {
        int min = 255, max = 0;
        for (int y = 0; y < img.getHeight(); y += 4) {
            for (int x = 0; x < img.getWidth(); x += 4) {
                int rgb = img.getRGB(x, y), v = ((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        return max - min <= 8;
    }

    /** Stores a verified person as a user. */
    private static void store(Submission s) {
        synchronized (AccountApi.class) {
            AccountApi.User u = AccountApi.user(s.idcard);
            u.name = s.name;
            u.tel = s.tel;
            u.photo = s.photo;
        }
    }

    static void register(StubServer s) {
        s.route("/Appapi/CheckPersonInfoNew", r -> {
            String idcard = r.dec("idcard"), name = r.dec("name"), tel = r.dec("tel");
            if (!r.p("sign").equals(Crypto.sortSign("idcard=" + idcard, "name=" + name, "tel=" + tel))) return fail(9999, "签名错误");
            if (!idcard.matches("\\d{17}[\\dX]")) return fail(5005, "身份证号码格式不正确");
            String[] id;
            synchronized (FaceApi.class) {
                id = identities.get(idcard);
            }
            if (id == null) return fail(9002, "未查询到该身份信息");
            if (!id[0].equals(name)) return fail(5004, "姓名与身份证号码不符");
            String photo = r.p("photo").replaceAll("\\s", "");
            if (photo.isEmpty()) return fail(5002, "请上传照片");
            byte[] jpg;
            try {
                jpg = Base64.getDecoder().decode(photo);
            } catch (IllegalArgumentException e) {
                jpg = new byte[0];
            }
            BufferedImage img = jpg.length < 4 || (jpg[0] & 0xff) != 0xFF || (jpg[1] & 0xff) != 0xD8 ? null : ImageIO.read(new ByteArrayInputStream(jpg));
            if (img == null) return fail(5003, "照片无法识别，请重新拍摄");
            if (blank(img)) return fail(5006, "照片中未检测到人脸，请重新拍摄");
            Submission sub = new Submission();
            sub.idcard = idcard;
            sub.name = name;
            sub.tel = tel;
            sub.photo = photo;
            sub.review = id[1];
            if (sub.review.equals("none")) {
                store(sub);
                return ok("result", 1, "message", "认证成功");
            }
            String key;
            synchronized (FaceApi.class) {
                key = String.valueOf(nextId++);
                pending.put(key, sub);
            }
            return ok("result", 2, "message", "您的资料已提交，正在人工审核中",
                    "id", key, "beatUrl", "http://" + r.host + "/Appapi/GetCertifyResult");
        });
        // the beatUrl
        s.route("/Appapi/GetCertifyResult", r -> {
            String id = r.p("id");
            if (!r.p("sign").equals(Crypto.sign("id=" + id))) return new JSONObject().put("state", 0).put("message", "签名错误").toString();
            Submission sub;
            synchronized (FaceApi.class) {
                sub = pending.get(id);
                if (sub != null) sub.polls++;
            }
            if (sub == null) return new JSONObject().put("state", 0).put("message", "认证记录不存在，请重新认证").toString();
            if (sub.polls < REVIEW_POLLS) return ok("result", 3, "message", "正在审核中，请耐心等待");
            if (sub.review.equals("reject")) return new JSONObject().put("state", 0).put("message", "审核未通过，请重新认证").toString();
            if (sub.review.equals("approve")) {
                store(sub);
                return ok("result", 1, "message", "审核通过");
            }
            return ok("result", 2, "message", "照片与身份信息不符，请补充资料");
        });
    }
}
