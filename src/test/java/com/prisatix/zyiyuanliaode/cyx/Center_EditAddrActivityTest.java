/*
 * Drives the address edit screen in Robolectric against an in-memory AddrServer started on a free
 * port for each test. Each test points SERVERURL at that server, stores memberId "7", and opens
 * the screen with whereId and typeId extras. It then idles the main looper until the server's
 * asynchronous reply shows on screen. Outcomes are checked both on the screen (title, fields,
 * toasts, finishing, result) and in the server's stored map for account 7. Helpers depend on
 * order: open comes before text, set and click, and pick only works once the form is up.
 */
package com.prisatix.zyiyuanliaode.cyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatix.pub.ConstantsPub;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AddrServer;

@RunWith(RobolectricTestRunner.class)
public class Center_EditAddrActivityTest {
	AddrServer server;
	Center_EditAddrActivity activity;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which port() reads back on the next line.
		server = new AddrServer(0);
		// This must be set before any screen opens, since the app builds its request URLs from
		// this static.
		ConstantsPub.SERVERURL = "http://localhost:" + server.port() + "/";
		// Saved as the login would save it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("memberId", "7").commit();
	}

	@After
	public void stop() {
		// Stopping the server frees its port between tests.
		server.stop();
	}

	/** Idles the main looper until done holds, for five seconds at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each pass checks the condition first, then fails once 5000 ms have passed. Next it runs
		// queued main-thread tasks, where HTTP replies are posted, and then sleeps 10 ms.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void open(String whereId, String typeId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Center_EditAddrActivity.class)
				.putExtra("whereId", whereId).putExtra("typeId", typeId);
		// setup() runs create, start and resume, so the screen's first requests are already on
		// their way when this returns.
		activity = Robolectric.buildActivity(Center_EditAddrActivity.class, intent).setup().get();
	}

	/** Add mode, once its detail request is refused: account 7 has no address. */
	void openAdd() throws InterruptedException {
		open("0", null);
		// With no address stored for account 7, the detail request is refused, and the toast of
		// that msg marks the end of loading.
		waitFor(() -> "暂无地址".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The screen on a stored address, once the form shows it. */
	void openStored(String whereId, String typeId) throws InterruptedException {
		// The address is stored under account 7 before opening, so the detail request finds it.
		// The map is mutable because a later edit writes into it.
		server.addrs.put("7", new HashMap<>(Map.of("Address_id", "9", "Name", "张三", "Phone", "123", "Detail", "一号",
				"Province_id", "44", "Province", "广东", "City_id", "4403", "City", "深圳")));
		open(whereId, typeId);
		// The area row shows province and city joined, here 广东 and 深圳.
		waitFor(() -> "广东深圳".equals(text(R.id.cityTV)));
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void set(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Taps the area row and picks a province, then a city, once each list has arrived. */
	void pick(int province, int city) throws InterruptedException {
		click(R.id.cityRel);
		for (int position : new int[] {province, city}) {
			// The dialog's list is looked up again for each level. The wait covers the adapter,
			// which is only set once the area request answers.
			ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.cityList);
			waitFor(() -> list.getAdapter() != null);
			list.performItemClick(null, position, position);
		}
	}

	String saved(String... keys) {
		StringBuilder out = new StringBuilder();
		// Values are joined by single spaces in key order, and a missing key shows as null. This
		// throws if account 7 has no address.
		for (String key : keys) out.append(server.addrs.get("7").get(key)).append(' ');
		return out.toString().trim();
	}

	@Test
	public void addsTheAddressPickedInTwoLists() throws Exception {
		openAdd();
		assertEquals("添加地址", text(R.id.titleTV));
		assertEquals(View.GONE, activity.findViewById(R.id.deleteBtn).getVisibility());
		set(R.id.nameET, "李四");
		set(R.id.phoneET, "138");
		set(R.id.detailedAddrET, "二号");
		// Position 1 is 上海 and position 0 its first city 黄浦区, so the saved ids are 31 and 3101.
		pick(1, 0);
		assertEquals("上海黄浦区", text(R.id.cityTV));
		// Ticking the box should make Is_default save as 1.
		click(R.id.checkBox);
		click(R.id.sureBtn);
		waitFor(activity::isFinishing);
		assertEquals("李四 138 31 3101 二号 1", saved("Name", "Phone", "Province_id", "City_id", "Detail", "Is_default"));
	}

	@Test
	public void addsTheLoadedAreaWhenNoneIsPicked() throws Exception {
		// A stored address opened in add mode: saving without picking reuses the loaded province
		// and city ids 44 and 4403.
		openStored("0", null);
		click(R.id.sureBtn);
		waitFor(activity::isFinishing);
		assertEquals("44 4403", saved("Province_id", "City_id"));
	}

	@Test
	public void editsTheLoadedAddress() throws Exception {
		// whereId "1" with typeId "1" opens edit mode and hands the address id back as the result.
		openStored("1", "1");
		assertEquals("编辑地址", text(R.id.titleTV));
		assertEquals("张三123一号", text(R.id.nameET) + text(R.id.phoneET) + text(R.id.detailedAddrET));
		set(R.id.nameET, "王五");
		click(R.id.sureBtn);
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("9", shadowOf(activity).getResultIntent().getStringExtra("addrId"));
		// Is_default is 0 because the box was left unticked.
		assertEquals("王五 44 4403 0", saved("Name", "Province_id", "City_id", "Is_default"));

		// typeId "0" only closes; a picked area replaces the loaded one.
		openStored("1", "0");
		// Province 0 is 北京 and its city 1 is 西城区, with ids 11 and 1102. The server fills City from
		// its own table.
		pick(0, 1);
		click(R.id.sureBtn);
		waitFor(activity::isFinishing);
		assertNull(shadowOf(activity).getResultIntent());
		assertEquals("11 1102 西城区", saved("Province_id", "City_id", "City"));
	}

	@Test
	public void deletesTheLoadedAddress() throws Exception {
		openStored("1", "1");
		click(R.id.deleteBtn);
		// The screen finishes at once, without waiting for the delete reply.
		assertTrue(activity.isFinishing());
		// The delete request runs on a background thread, so the map empties only after the server
		// has handled it.
		waitFor(server.addrs::isEmpty);
	}

	@Test
	public void savePromptsTheFirstEmptyFieldAndSendsNothing() throws Exception {
		openAdd();
		set(R.id.nameET, "  ");
		// Prompts come in field order. After each click the field just prompted gets a value, so
		// the next click stops at the next empty field. The detail field stays empty to the end.
		String[] prompts = {"请输入姓名", "请输入联系方式", "请选择省市", "请输入详细地址"};
		int[] fields = {R.id.nameET, R.id.phoneET, R.id.cityTV};
		for (int i = 0; i < prompts.length; i++) {
			click(R.id.sureBtn);
			assertEquals(prompts[i], ShadowToast.getTextOfLatestToast());
			// cityTV gets its text by hand, so no area ids are ever picked.
			if (i < fields.length) set(fields[i], "x");
		}
		// A request sent without a picked area would be refused with another toast.
		Thread.sleep(300);
		// Any reply that arrived during the 300 ms pause is delivered before the toast is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aRefusedSaveToastsTheServersMsgAndStays() throws Exception {
		openStored("1", "1");
		// Clearing the store makes the edit request come back refused with 暂无地址.
		server.addrs.clear();
		click(R.id.sureBtn);
		waitFor(() -> "暂无地址".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void returnFinishes() throws Exception {
		openAdd();
		// The screen closes at once, with no request involved.
		click(R.id.returnBtn);
		assertTrue(activity.isFinishing());
	}
}
