package it.nbf.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Side menu laid over a screen: a header with the logo and the list of menu entries. It stays
 * hidden until toggle() slides it in; a tap on an entry hands the entry's fields to the listener
 * and closes the menu, a tap beside the panel only closes it.
 */
public class SlideMenu extends LinearLayout {

    /**
     * Called with the tapped entry: position, host call id, the two titles and the icon url, the
     * text for the target (its title, or the link of a URL entry), the six parameters and the
     * host call id of the screen showing the menu.
     */
    public interface MenuItemListener {
        void onRecordReceived(int position, String hostCallId, String title1, String title2, String iconUrl, String text, String param01, String param02, String param03, String param04, String param05, String param06, String currentHostCallId);
    }

    /**
     * One menu entry. "S" in on marks a section title row, which is shown but not tapped.
     */
    public static class MenuItem {
        public int position;
        public Drawable icon;
        public String colorC03, colorCc03, colorFc03, colorCfc03, defaultBackColor;
        public String hostCallId, tag, title, title1, title2, iconUrl;
        public String param01, param02, param03, param04, param05, param06, on;
    }

    private Activity activity;
    private MenuItemListener listener;
    private int slideDuration;
    private final ArrayList<MenuItem> items = new ArrayList<>();
    private final LinearLayout panel, header;
    private final ImageView logo;
    private final ListView list;
    private ArrayAdapter<MenuItem> adapter;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts hidden; toggle() treats any state but VISIBLE as closed, so the first toggle
        // opens.
        setVisibility(View.GONE);
        panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        logo = new ImageView(context);
        logo.setAdjustViewBounds(true);
        header.addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        list = new ListView(context);
        panel.addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        panel.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Weights 4 and 1 split the width: on a 500 px wide view the panel gets 400 px and the dim
        // strip 100 px.
        addView(panel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 4));
        View outside = new View(context);
        outside.setBackgroundColor(0x66000000);
        // A tap on the strip beside the panel closes the menu without calling the listener.
        outside.setOnClickListener(v -> toggle(null, null));
        addView(outside, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void init(Activity act, int menuResId, MenuItemListener menuListener, int slideDurationMs, String backColor, String dividerColor) {
        activity = act;
        listener = menuListener;
        slideDuration = slideDurationMs;
        // parseColor throws on a null or malformed colour; the error is ignored, and a bad
        // backColor also skips the divider, leaving the list's defaults.
        try {
            list.setBackgroundColor(Color.parseColor(backColor));
            list.setDivider(new ColorDrawable(Color.parseColor(dividerColor)));
            list.setDividerHeight(1);
        } catch (Exception e) {
        }
        // Resource id 0 is never inflated: getView builds every row and ignores convertView, so no
        // row is recycled.
        adapter = new ArrayAdapter<MenuItem>(act, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return itemView(getItem(position));
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = items.get(position);
                // Section rows, and any tap while there is no listener, leave the menu open and
                // send nothing.
                if ("S".equals(item.on) || listener == null)
                    return;
                // Read before closing; a missing HOSTCALLID extra is sent as an empty string.
                String current = activity.getIntent().getStringExtra("HOSTCALLID");
                toggle(null, null);
                // title2 fills both the second-title and the text argument.
                listener.onRecordReceived(item.position, item.hostCallId, item.title1, item.title2, item.iconUrl, item.title2,
                        item.param01, item.param02, item.param03, item.param04, item.param05, item.param06, current == null ? "" : current);
            }
        });
    }

    private View itemView(MenuItem item) {
        TextView text = new TextView(getContext());
        // 12 dp in pixels: at density 2.0 the padding is 24 px and the icon 48 x 48 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setCompoundDrawablePadding(pad);
        // Section rows show title, swap the two colours and get no icon; entries show title1 in
        // colorC03 on colorFc03.
        boolean section = "S".equals(item.on);
        text.setText(section ? item.title : item.title1);
        // A bad text colour also skips the background colour.
        try {
            text.setTextColor(Color.parseColor(section ? item.colorFc03 : item.colorC03));
            text.setBackgroundColor(Color.parseColor(section ? item.colorC03 : item.colorFc03));
        } catch (Exception e) {
        }
        if (item.icon != null && !section) {
            // setCompoundDrawables draws with the drawable's current bounds, so they must be set
            // first.
            item.icon.setBounds(0, 0, pad * 2, pad * 2);
            text.setCompoundDrawables(item.icon, null, null, null);
        }
        return text;
    }

    public void setHeader(String headerColor, Bitmap logoBitmap, String logoUrl) {
        try {
            header.setBackgroundColor(Color.parseColor(headerColor));
        } catch (Exception e) {
        }
        logo.setImageBitmap(logoBitmap);
    }

    public void clearItems() {
        items.clear();
        // Before init() there is no adapter; the items are kept and appear once init() wraps this
        // same list.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void addItem(MenuItem item) {
        items.add(item);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Slides the menu in when hidden, out when shown. The colours are those given to init.
     */
    public void toggle(String backColor, String dividerColor) {
        boolean opening = getVisibility() != View.VISIBLE;
        // Offsets are fractions of this view's width: opening slides from -1, fully off to the
        // left, to 0, closing the reverse. The dim strip moves with the panel.
        TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, opening ? -1 : 0, TranslateAnimation.RELATIVE_TO_SELF, opening ? 0 : -1, 0, 0, 0, 0);
        slide.setDuration(slideDuration);
        // Visibility switches at once, not at the end of the slide, so a toggle during the
        // animation reverses from the new state.
        setVisibility(opening ? View.VISIBLE : View.GONE);
        startAnimation(slide);
    }
}
