// Stand-in for EasyFlipView (com.wajahatkarim3.easyflipview, a flip-card view): not served. A frame
// holding two faces, the back as first child and the front as second; the front shows first and
// flipTheView() swaps them at once (no card-turn animation). With flip-on-touch (the default), a tap
// anywhere on it flips it and its children get no touches; setFlipOnTouch(false), or the layout
// attribute app:flipOnTouch="false" where the app's res declares <attr name="flipOnTouch"
// format="boolean"/>, turns that off.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {
    private boolean flipOnTouch = true;
    private boolean frontShown = true;
    private final GestureDetector tapDetector;

    public EasyFlipView(Context context) {
        this(context, null);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("flipOnTouch".equals(attrs.getAttributeName(i))) flipOnTouch = attrs.getAttributeBooleanValue(i, true);
            }
        }
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return true; }

            @Override public boolean onSingleTapUp(MotionEvent e) {
                flipTheView();
                return true;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showFaces();
    }

    public void setFlipOnTouch(boolean flipOnTouch) {
        this.flipOnTouch = flipOnTouch;
    }

    public void flipTheView() {
        frontShown = !frontShown;
        showFaces();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnabled() && flipOnTouch) return tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void showFaces() {
        if (getChildCount() < 2) return;
        View back = getChildAt(0), front = getChildAt(1);
        front.setVisibility(frontShown ? VISIBLE : GONE);
        back.setVisibility(frontShown ? GONE : VISIBLE);
    }
}
