/*
 * Shows a list of strings in a PopupWindow that drops below an anchor view, with the row at
 * selectedIndex highlighted. The constructor builds a RelativeLayout frame holding a ListView
 * backed by the inner adapter. The adapter reads the shared items list, so strings added before
 * show() appear as rows. A row tap goes to onItemClick, which reports the position to the
 * listener, records it as the selection when a listener is set, and then dismisses the popup.
 */
package com.evvizo.newtiku.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.until.CommonUtil;

import java.util.ArrayList;

/**
 * 在activity中显示弹出窗口
 */

public class PopupMenu implements AdapterView.OnItemClickListener {

  private OnItemSelectedListener listener;
  private Context context;
  private int selectedIndex;
  private ArrayList<String> items;
  private ListView listView;
  private PopupWindow popupWindow;

  /**
   * popupBgResId is the drawable for the frame around the list; selectIndex is the row drawn
   * highlighted until a tap changes it.
   */
  public PopupMenu(Context context, int popupBgResId, int selectIndex) {
    this.context = context;
    this.selectedIndex = selectIndex;
    items = new ArrayList<String>();

    RelativeLayout rootv = new RelativeLayout(context);
    rootv.setBackgroundResource(popupBgResId);

    listView = new ListView(context);
    // 3 dp of top and bottom padding keeps the first and last rows off the frame edge.
    listView.setPadding(0, CommonUtil.dpToPx(context, 3), 0, CommonUtil.dpToPx(context, 3));
    RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    rootv.addView(listView, lvParams);
    ItemAdapter itemAdapter = new ItemAdapter();
    listView.setAdapter(itemAdapter);
    listView.setOnItemClickListener(this);

    // Width comes from the popmenu_width dimension and height wraps the list, so the popup grows
    // with the number of items.
    popupWindow = new PopupWindow(rootv, context.getResources().getDimensionPixelSize
        (R.dimen.popmenu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    // A background drawable is set so that, with the focusable and outside-touchable flags set in
    // show, a touch outside the window closes it.
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  @Override
  public void onItemClick(AdapterView<?> parent, final View view, final int pos, long id) {
    if (listener != null) {
      listener.onItemSelected(pos);
      selectedIndex = pos;
      listView.invalidate();
    }
    dismiss();
  }

  public void setOnItemSelectedListener(OnItemSelectedListener listener) {
    this.listener = listener;
  }

  /**
   * Appends each string in order; duplicates are kept as separate rows.
   */
  public void addItems(String[] items) {
    for (String s : items) this.items.add(s);
  }

  public void addItem(String item) {
    items.add(item);
  }

  /**
   * Places the popup under the anchor's left edge, shifted down by popmenu_yoff; the focus and
   * outside-touch flags are set after showing, so update() applies them to the open window.
   */
  public void show(View anchor) {
    popupWindow.showAsDropDown(anchor, 0, context.getResources().getDimensionPixelSize
        (R.dimen.popmenu_yoff));
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.update();
  }

  public void dismiss() {
    popupWindow.dismiss();
  }

  /**
   * Adapter over the shared items list; each item id is just its position.
   */
  private final class ItemAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int pos) {
      return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
      return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup vg) {
      RelativeLayout rl = new RelativeLayout(context);
      TextView textView = new TextView(context);
      textView.setTextSize(16);
      textView.setText(items.get(pos));
      textView.setTextColor(Color.WHITE);
      textView.setTag(pos);
      if(selectedIndex==pos) rl.setBackgroundColor(0x8033b5e5);
      RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      tvParam.addRule(RelativeLayout.CENTER_IN_PARENT);
      rl.addView(textView, tvParam);
      rl.setMinimumHeight(CommonUtil.dpToPx(context, 26));
      return rl;
    }
  }

  /**
   * Receives the zero-based row position of a tap, before the popup is dismissed.
   */
  public interface OnItemSelectedListener {
    public void onItemSelected(int position);
  }
}
