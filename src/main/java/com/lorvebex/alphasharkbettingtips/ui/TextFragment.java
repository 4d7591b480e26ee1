/*
 * Shows a web page in a WebView, with an optional heading, both supplied by the caller through
 * public fields before the fragment is attached.
 */
package com.lorvebex.alphasharkbettingtips.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.sdk.ui.base.BaseFragment;

public class TextFragment extends BaseFragment
{
    /**
     * Read only once, when the activity is created, so changing them afterwards has no effect on
     * the page shown.
     */
    public String url = null;
    public String title = null;


    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.z_sy_fragment_txt_b, container, false);

        return rootView;
    }


    @Override
    public void onActivityCreated( Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initContent();
    }


    private void initContent()
    {
        // With no url nothing is loaded, and the title view keeps whatever the layout gives it.
        if(url == null)
        {
            return;
        }
        WebView web = rootView.findViewById(R.id.web);
        web.loadUrl(url);

        TextView title_txt = rootView.findViewById(R.id.title);

        // A null title hides the heading entirely instead of leaving an empty gap.
        if(title == null)
        {
            title_txt.setVisibility(View.GONE);
        }else{
            title_txt.setText(title);
        }
    }

}
