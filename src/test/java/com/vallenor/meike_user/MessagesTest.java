/*
 * Checks the push message list of a logged-in user and the message centre. U1 has three pushes, M1
 * to M3, on the test server. A push is removed either by sliding its row open and tapping the
 * delete holder, or by ticking rows in edit mode and confirming a bulk delete. After each tap the
 * tests settle pending work, then assert against the server's pushes table and the adapter,
 * showing that deletes and ticks follow the messages rather than the row positions.
 */
package com.vallenor.meike_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.vallenor.meike_user.activity.W_MessageCenterActivity;
import com.vallenor.meike_user.activity.W_NoticeListActivity;
import com.vallenor.meike_user.adapter.SliderView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends AppTest {

	/**
	 * Settles before returning so the message load has reached the adapter before the caller reads
	 * counts.
	 */
	ListView messages(W_NoticeListActivity screen) {
		ListView list = screen.findViewById(R.id.list);
		settle();
		return list;
	}

	/** Slides the first row open with a leftward drag and returns it. */
	static SliderView slideFirstOpen(ListView list) {
		// Lays the list out at 480 by 800 so the first child exists to be dragged. The drag runs
		// from x 300 to x 100, 200 pixels to the left, with y kept near the top row.
		list.layout(0, 0, 480, 800);
		SliderView row = (SliderView) list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 12, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 12, 0));
		return row;
	}

	@Test
	public void aMessageIsSlidOpenAndDeleted() {
		login("U1");
		W_NoticeListActivity screen = open(W_NoticeListActivity.class, null);
		ListView list = messages(screen);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(shows(list.getAdapter().getView(0, null, list), "您的洗车订单已完成"));
		// The adapter holds message beans, and row 0 is M1.
		assertEquals("M1", ((com.vallenor.meike_user.bean.MessageBean) list.getAdapter().getItem(0)).getId());

		SliderView row = slideFirstOpen(list);
		// With the row open, a tap on its holder deletes that message on the server and drops it
		// from the list.
		assertTrue(row.isOpen());
		row.findViewById(R.id.holder).performClick();
		settle();
		assertNull(server.find("pushes", "Id", "M1"));
		assertEquals(2, list.getAdapter().getCount());

		// Two deletes tapped before the first is answered each delete their own message.
		list.getAdapter().getView(1, null, list).findViewById(R.id.holder).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.holder).performClick();
		settle();
		assertNull(server.find("pushes", "Id", "M2"));
		assertNull(server.find("pushes", "Id", "M3"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void severalMessagesAreDeletedTogetherAndUntickingAllUnselectsThem() {
		login("U1");
		W_NoticeListActivity screen = open(W_NoticeListActivity.class, null);
		ListView list = messages(screen);
		tap(screen.findViewById(R.id.editNotice));
		CheckBox all = screen.findViewById(R.id.checkbox_all);
		// Ticking all, rendering a row so it picks up that state, then unticking all must leave
		// nothing selected, hence the toast asking for items to be chosen.
		all.setChecked(true);
		list.getAdapter().getView(0, null, list);
		all.setChecked(false);
		tap(screen.findViewById(R.id.delMany));
		assertEquals("请选择要删除的项", ShadowToast.getTextOfLatestToast());

		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).setChecked(true);
		((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.checkbox)).setChecked(true);
		// Rows 0 and 2 are M1 and M3; after the confirmation only M2 is left for U1.
		tap(screen.findViewById(R.id.delMany));
		latestDialog().findViewById(R.id.okBtn).performClick();
		settle();
		assertNull(server.find("pushes", "Id", "M1"));
		assertNull(server.find("pushes", "Id", "M3"));
		assertEquals("M2", server.find("pushes", "CustId", "U1").get("Id").getAsString());
	}

	@Test
	public void onlyMessagesShownTickedAreDeletedAfterACancelOrASlideDelete() {
		login("U1");
		W_NoticeListActivity screen = open(W_NoticeListActivity.class, null);
		ListView list = messages(screen);
		tap(screen.findViewById(R.id.editNotice));
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).setChecked(true);
		// Leaving edit mode and entering it again drops the earlier tick, so delMany finds nothing
		// selected.
		tap(screen.findViewById(R.id.editNotice));
		tap(screen.findViewById(R.id.editNotice));
		tap(screen.findViewById(R.id.delMany));
		assertEquals("请选择要删除的项", ShadowToast.getTextOfLatestToast());

		((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.checkbox)).setChecked(true);
		// Row 2 (M3) is ticked, then row 0 (M1) is deleted by sliding. Afterwards M2 sits at row 0
		// unticked and M3 at row 1 still ticked, so the tick moved with its message.
		slideFirstOpen(list).findViewById(R.id.holder).performClick();
		settle();
		assertNull(server.find("pushes", "Id", "M1"));
		assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).isChecked());
		assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox)).isChecked());
		tap(screen.findViewById(R.id.delMany));
		latestDialog().findViewById(R.id.okBtn).performClick();
		settle();
		assertNull(server.find("pushes", "Id", "M3"));
		assertEquals("M2", server.find("pushes", "CustId", "U1").get("Id").getAsString());
	}

	@Test
	public void theMessageCentreListsTheMessages() {
		// Without a login the centre's last row is one message; after U1 logs in the last row is a
		// different one, so the list depends on the user.
		W_MessageCenterActivity centre = open(W_MessageCenterActivity.class, null);
		ListView list = centre.findViewById(R.id.messagelist);
		settle();
		assertTrue(shows(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "美客洗车新版本上线"));

		login("U1");
		W_MessageCenterActivity mine = open(W_MessageCenterActivity.class, null);
		ListView rows = mine.findViewById(R.id.messagelist);
		settle();
		assertTrue(shows(rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows), "周末精洗八折"));
	}
}
