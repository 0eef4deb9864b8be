/*
 * Robolectric tests of the request bodies built by Comment, Coupon and UserInfo, and of Comment's
 * reply parsers. Each builder returns an HttpEntity whose JSON body is read by body(). deviceBody
 * also asserts the device fields and the "日本" country that those requests carry. Before each test
 * a user and a Weibo token are stored the way Login stores them, and the builders read these from
 * storage. Tests then blank user_id to see which fields drop out, and feed a location fix through
 * the LocationManager shadow.
 */
package com.sydenex.sjtravel;

import static com.sydenex.sjtravel.AppHarness.startMain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;

import com.sydenex.sjtravel.util.DingdingData;
import com.sydenex.sjtravel.view.LocationService;
import com.sydenex.sjtravelmodel.Comment;
import com.sydenex.sjtravelmodel.Coupon;
import com.sydenex.sjtravelmodel.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    /**
     * The context the builders use to read the stored user.
     */
    private MainActivity main;

    /** A started app with a logged-in user, stored as Login stores the backend's reply. */
    @Before
    public void loggedIn() throws Exception {
        main = startMain();
        // Clears the location flag so no position counts as known; the first coupon_detail check
        // expects no longitude.
        LocationService.location_status = false;
        // Stores both "user_id" (qq_u1) and "id" (7). Builders differ in which one they send as
        // user_id: comment_add and mine_comment_list send 7, while comment_modify, comment_delete
        // and comment_add with images send qq_u1.
        DingdingData.writeUserInfo(main, new JSONObject().put("error_code", 0).put("user_id", "qq_u1")
                .put("id", "7").put("token", "tk").put("user_name", "小明"));
        // comment_weibo_share sends this stored value as access_token.
        DingdingData.writeData("wb_access_token", "wbt");
    }

    /**
     * Reads the body as UTF-8 JSON; a body that is not JSON throws JSONException. That is why
     * edit_headimage is checked through toString instead.
     */
    private static JSONObject body(HttpEntity entity) throws Exception {
        return new JSONObject(EntityUtils.toString(entity, "UTF-8"));
    }

    /** The body with the device fields and country that every request carries. */
    private static JSONObject deviceBody(HttpEntity entity) throws Exception {
        // Returns the parsed body so a test can assert request-specific fields after the shared
        // ones pass.
        JSONObject body = body(entity);
        assertEquals("android", body.getString("terminal"));
        assertEquals(MainActivity.DeviceId, body.getString("device_id"));
        assertEquals("1.0", body.getString("app_version"));
        assertEquals("official", body.getString("channel_name"));
        assertEquals("日本", body.getString("country"));
        return body;
    }

    @Test
    public void commentBodiesCarryTheStoredUser() throws Exception {
        assertEquals("c1", deviceBody(Comment.review_detail("c1")).getString("comment_id"));
        JSONObject list = deviceBody(Comment.comment_list("r1", 10, 20));
        // Several fields are joined into one string so one assertion checks them all, e.g. "r1 10
        // 20" for restaurant, skip and count.
        assertEquals("r1 10 20", list.getString("restaurant_id") + " " + list.getInt("nToSkip") + " " + list.getInt("nToReturn"));
        JSONObject mine = deviceBody(Comment.mine_comment_list(main, 0, 5));
        assertEquals("7 tk", mine.getString("user_id") + " " + mine.getString("token"));

        JSONObject add = deviceBody(Comment.comment_add("好", "标题", 4.5, "r1", main));
        assertEquals("7 小明 tk r1", add.getString("user_id") + " " + add.getString("user_name") + " "
                + add.getString("token") + " " + add.getString("restaurant_id"));
        JSONObject addImages = deviceBody(Comment.comment_add("好", "标题", 4.5, "r1", new JSONArray().put("a.jpg"), main));
        assertEquals("qq_u1 小明 a.jpg", addImages.getString("user_id") + " " + addImages.getString("user_name")
                + " " + addImages.getJSONArray("images").getString(0));

        JSONArray none = new JSONArray();
        // An empty content string leaves the content key out of the modify body.
        assertFalse(deviceBody(Comment.comment_modify("", 3.0, "c1", none, none, main)).has("content"));
        JSONObject modify = deviceBody(Comment.comment_modify("新", 3.0, "c1", none, none, main));
        assertEquals("新 c1 qq_u1 tk", modify.getString("content") + " " + modify.getString("comment_id") + " "
                + modify.getString("user_id") + " " + modify.getString("token"));
        JSONObject delete = deviceBody(Comment.comment_delete(new JSONArray().put("c1"), main));
        assertEquals("c1 qq_u1", delete.getJSONArray("comment_ids").getString(0) + " " + delete.getString("user_id"));

        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // pic carries the picture Base64-encoded; decoding those bytes as a bitmap gives back the
        // 4-pixel width.
        JSONObject share = deviceBody(Comment.comment_weibo_share("状态", picture, main));
        assertEquals("wbt 状态", share.getString("access_token") + " " + share.getString("status"));
        byte[] png = Base64.decode(share.getString("pic"), Base64.DEFAULT);
        assertEquals(4, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    @Test
    public void goodAndThanksSendTheUserOnlyWhenLoggedIn() throws Exception {
        assertEquals("qq_u1", deviceBody(Comment.comment_good("c1", 1, main)).getString("user_id"));
        assertEquals("qq_u1", deviceBody(Comment.comment_thanks("c1", 1, main)).getString("user_id"));
        // Blanking user_id counts as logged out, so good and thanks omit the user while still
        // sending comment_id and code.
        DingdingData.writeData("user_id", "");
        JSONObject good = deviceBody(Comment.comment_good("c1", 1, main));
        assertFalse(good.has("user_id"));
        assertEquals("c1 1", good.getString("comment_id") + " " + good.getInt("code"));
        assertFalse(deviceBody(Comment.comment_thanks("c1", 0, main)).has("user_id"));
    }

    @Test
    public void commentParsersReadTheReply() throws Exception {
        JSONObject comment = new JSONObject().put("id", "c1").put("info_from", "app").put("score", 4)
                .put("lable", new JSONArray().put("鲜")).put("datetime", "2026-01-01").put("content", "好")
                .put("content_dst", "good").put("user_info", new JSONObject().put("user_name", "小明"));
        // info_from is read into refer; when useful is absent, 0 is used.
        HashMap<String, Object> detail = Comment.comment_detail_map(comment.toString());
        assertEquals("app 4 好 good 0", detail.get("refer") + " " + detail.get("score") + " " + detail.get("content")
                + " " + detail.get("content_dst") + " " + detail.get("useful"));
        // A useful value of 3 in the reply comes back as the string "3".
        assertEquals("3", Comment.comment_detail_map(comment.put("useful", 3).toString()).get("useful"));
        // An empty reply parses to null, not to an empty map.
        assertNull(Comment.comment_detail_map(""));

        // The list parser keeps count as an Integer and turns each entry into a map under items,
        // with the comment id read into cid.
        HashMap<String, Object> list = Comment.stringToArrayCommentList(new JSONObject().put("count", 9)
                .put("list", new JSONArray().put(comment)).toString());
        assertEquals(9, list.get("count"));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> items = (List<Map<String, Object>>) list.get("items");
        assertEquals("c1 app 好", items.get(0).get("cid") + " " + items.get(0).get("refer") + " " + items.get(0).get("content"));
    }

    @Test
    public void couponDetailSendsUserAndTheLocationFixThatMainRegistered() throws Exception {
        JSONObject detail = body(Coupon.coupon_detail("k1", "r1", main));
        assertEquals("qq_u1 k1 r1 日本", detail.getString("user_id") + " " + detail.getString("coupon_id") + " "
                + detail.getString("restaurant_id") + " " + detail.getString("country"));
        // Before any fix, coupon_detail sends no position.
        assertFalse(detail.has("longitude"));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(139.69);
        fix.setLatitude(35.68);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Idling the main looper lets the registered listener record the fix before the next body
        // is built.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        detail = body(Coupon.coupon_detail("k1", "r1", main));
        assertEquals(139.69, detail.getDouble("longitude"), 0);
        assertEquals(35.68, detail.getDouble("latitude"), 0);

        DingdingData.writeData("user_id", "");
        // With user_id blank, coupon_detail leaves the user out.
        assertFalse(body(Coupon.coupon_detail("k1", "r1", main)).has("user_id"));
    }

    @Test
    public void couponListsSendPositionOnlyWhenKnown() throws Exception {
        // Passing -1 for both coordinates means no position, and the longitude and latitude keys
        // are then left out.
        JSONObject mine = body(Coupon.user_coupon_list(0, 10, -1, -1, main));
        assertEquals("qq_u1 tk 0 10", mine.getString("user_id") + " " + mine.getString("token") + " "
                + mine.getInt("nToSkip") + " " + mine.getInt("nToReturn"));
        assertFalse(mine.has("longitude"));
        assertEquals(1.5, body(Coupon.user_coupon_list(0, 10, 1.5, 2.5, main)).getDouble("longitude"), 0);
        JSONObject list = body(Coupon.coupon_list("东京", -1, -1, 0, 10, main));
        assertEquals("东京", list.getString("region"));
        assertFalse(list.has("latitude"));
        assertEquals(2.5, body(Coupon.coupon_list("东京", 1.5, 2.5, 0, 10, main)).getDouble("latitude"), 0);
        // add_coupon and delete_coupon send the same five fields.
        for (HttpEntity entity : new HttpEntity[] {Coupon.add_coupon("k1", "r1", main), Coupon.delete_coupon("k1", "r1", main)}) {
            JSONObject change = body(entity);
            assertEquals("qq_u1 tk k1 r1 日本", change.getString("user_id") + " " + change.getString("token") + " "
                    + change.getString("coupon_id") + " " + change.getString("restaurant_id") + " " + change.getString("country"));
        }
    }

    @Test
    public void userInfoBodies() throws Exception {
        JSONObject login = deviceBody(UserInfo.login_data("u", "p", null, "pkg"));
        assertEquals("u p pkg", login.getString("user_id") + " " + login.getString("password") + " " + login.getString("package_name"));
        // A null client id leaves the key out.
        assertFalse(login.has("client_id"));
        assertEquals("cid", body(UserInfo.login_data("u", "p", "cid", "pkg")).getString("client_id"));

        JSONObject profile = new JSONObject().put("nickname", "小明");
        // The profile is nested under a key named by the regist type, so "qq" gives a qq object
        // and no weibo one.
        JSONObject qq = body(UserInfo.register_phone("u", "p", "名", "qq", profile));
        assertEquals("小明 名 qq", qq.getJSONObject("qq").getString("nickname") + " " + qq.getString("user_name") + " " + qq.getString("regist_type"));
        assertFalse(qq.has("weibo"));
        JSONObject weibo = body(UserInfo.register_phone("u", "p", "名", "weibo", profile));
        assertTrue(weibo.has("weibo") && !weibo.has("qq"));

        ArrayList<String> ids = new ArrayList<String>();
        ids.add("9");
        JSONObject base = body(UserInfo.user_baseinfo_list("tk", "u", ids));
        assertEquals("tk 9", base.getString("token") + " " + base.getJSONArray("user_ids").getString(0));
        assertEquals("u", deviceBody(UserInfo.check_user("u", "m")).getString("user_id"));
        assertEquals("m", deviceBody(UserInfo.check_user("u", "m")).getString("mine_id"));
        assertEquals("tk", deviceBody(UserInfo.user_detail("u", "tk")).getString("token"));
        JSONObject pass = deviceBody(UserInfo.edit_pass("u", "old", "new", "tk"));
        assertEquals("old new", pass.getString("old_password") + " " + pass.getString("new_password"));
        assertEquals("昵称", deviceBody(UserInfo.edit_nickname("u", "昵称", "tk")).getString("user_name"));
        assertEquals(20, deviceBody(UserInfo.getWantEat("u", 0, 20)).getInt("nToReturn"));
        assertEquals("tk", deviceBody(UserInfo.getCoupon("u", "tk", 0, 20)).getString("token"));
        assertEquals("东京", deviceBody(UserInfo.edit_address("u", "东京", "tk")).getString("user_from"));
        assertEquals("男", deviceBody(UserInfo.edit_usersex("u", "男", "tk")).getString("sex"));

        File head = new File(main.getCacheDir(), "head.png");
        FileOutputStream out = new FileOutputStream(head);
        out.write(new byte[] {1, 2, 3});
        out.close();
        // The head image is sent as a multipart entity, so its toString is checked for the file
        // part and the user fields.
        String sent = UserInfo.edit_headimage("u", head, "tk").toString();
        assertTrue(sent, sent.contains("head_image=FILE") && sent.contains("user_id=u") && sent.contains("token=tk"));
    }
}
