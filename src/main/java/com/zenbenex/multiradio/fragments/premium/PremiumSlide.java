/*
 * Fragment for one premium slide. It inflates a layout with icon, title and description views and
 * fills them from four resource ids in its arguments, which bulidBundle packs under the same keys
 * that onViewCreated reads.
 */
package com.zenbenex.multiradio.fragments.premium;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.multiradio.R;

public class PremiumSlide extends Fragment {

    /**
     * The public no-argument constructor lets the framework recreate the fragment, so its content
     * comes only from the arguments bundle.
     */
    public PremiumSlide() {

    }

    /**
     * These key strings must match the ones read in onViewCreated character for character.
     * Otherwise the value falls back to zero and is skipped.
     */
    public static Bundle bulidBundle(int titleId, int description, int drawableId, int bgColorId) {
        Bundle bundle = new Bundle();
        bundle.putInt("title_res_id", titleId);
        bundle.putInt("descriprion_res_id", description);
        bundle.putInt("icon_res_id", drawableId);
        bundle.putInt("bg_color_res_id", bgColorId);
        return bundle;
    }

    /**
     * Builds a new instance through Fragment.instantiate with the given arguments, and does not
     * use the receiver itself.
     */
    public PremiumSlide create(Context context, Bundle args) {
        return (PremiumSlide) instantiate(context, PremiumSlide.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_premium_slide, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView description = (TextView) view.findViewById(R.id.description);

        Bundle args = getArguments();
        if(args != null) {

            // Zero is the default for a missing key and means not set. Only non-zero ids replace
            // the layout's own content, so a bundle without bg_color_res_id keeps the layout's
            // background.
            int iconResId = args.getInt("icon_res_id", 0);
            int titleResId = args.getInt("title_res_id", 0);
            int descriptionResId = args.getInt("descriprion_res_id", 0);
            int bgColorResId = args.getInt("bg_color_res_id", 0);

            if(iconResId != 0) {
                icon.setImageDrawable(getResources().getDrawable(iconResId));
            }

            if(titleResId != 0) {
                title.setText(titleResId);
            }

            if(descriptionResId != 0) {
                description.setText(descriptionResId);
            }

            if(bgColorResId != 0) {
                view.setBackgroundColor(getResources().getColor(bgColorResId));
            }
        }

    }
}
