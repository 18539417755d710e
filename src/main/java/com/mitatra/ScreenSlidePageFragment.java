package com.mitatra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the help screens. The pages form one numbered run (HelpScreensActivity picks a
 * topic's range of it); page i shows the app's picture "help_page_i" when the app holds one.
 */
public class ScreenSlidePageFragment extends Fragment {
    private static final String ARG_PAGE = "page";

    /**
     * Makes the fragment for help page pageNumber.
     */
    public static Fragment create(int pageNumber) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_page, container, false);
        int pageNumber = getArguments().getInt(ARG_PAGE);
        ImageView imgHelpPage = (ImageView) view.findViewById(R.id.img_help_page);
        TextView txtHelpPage = (TextView) view.findViewById(R.id.txt_help_page);
        int imageId = getResources().getIdentifier("help_page_" + pageNumber, "drawable",
                getActivity().getPackageName());
        // Without the page's picture the page says so instead of staying blank.
        if (imageId != 0) {
            imgHelpPage.setImageResource(imageId);
            txtHelpPage.setVisibility(View.GONE);
        } else {
            imgHelpPage.setVisibility(View.GONE);
            txtHelpPage.setText(getString(R.string.help_page_unavailable, pageNumber));
        }
        return view;
    }
}
