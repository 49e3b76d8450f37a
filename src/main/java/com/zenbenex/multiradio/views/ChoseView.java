/*
 * A compound row view that inflates view_chose into itself and shows a title above a value line.
 * XML attributes supply the title through android:text, and the value text and its hint through
 * custom attributes, with choseViewStyle as the default style. The view is made clickable,
 * long-clickable and focusable, so the whole row acts as one target.
 */
package com.zenbenex.multiradio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.multiradio.R;

public class ChoseView extends FrameLayout {
    private TextView textView;

    public ChoseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout, so container is this view.
        View container = LayoutInflater.from(context).inflate(R.layout.view_chose, this);
        TextView title = (TextView)container.findViewById(R.id.title);
        textView = (TextView)container.findViewById(R.id.choseTitle);
        // Attributes absent from the XML come back as null, which clears the text or hint below;
        // the TypedArray is recycled straight after reading.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChoseView, R.attr.choseViewStyle, 0);
        String choseText = typedArray.getString(R.styleable.ChoseView_chose_text);
        String choseHint = typedArray.getString(R.styleable.ChoseView_chose_hint);
        typedArray.recycle();


        // attrs must not be null. The title takes android:text and prefers a resource reference
        // (textResId != 0) over the literal value.
        int textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
        String titleText = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        // The title is optional in the layout, but choseTitle is not null-checked, so the layout
        // must contain it.
        if (title != null) {
            if (textResId != 0) {
                title.setText(textResId);
            } else {
                title.setText(titleText);
            }
        }

        // The hint is set before the text, both on the same TextView, so the hint shows only while
        // the text is empty.
        setChoseHint(choseHint);
        setChoseText(choseText);

        setLongClickable(true);
        setClickable(true);
        setFocusable(true);
    }


    public CharSequence getChoseText() {
       return textView.getText();
    }

    public CharSequence getChoseHint() {
        return textView.getHint();
    }

    public void setChoseHint(CharSequence hint) {
        textView.setHint(hint);
    }

    public void setChoseText(CharSequence choseText) {
        textView.setText(choseText);
    }


}
