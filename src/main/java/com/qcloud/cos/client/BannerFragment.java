/*
 * Shows a five-page swipeable intro in a ViewPager, with five dot ImageViews marking the selected
 * page. onCreateView inflates the layout and calls initViews, which builds the pages, registers a
 * page-change listener and then installs the adapter. currentPage is written by onPageSelected and
 * read when a drag starts, so a drag begun on the last page tells the host the intro is over
 * through BannerListener. The host context must implement BannerListener: onAttach throws
 * otherwise, and onDetach clears the reference.
 */
package com.qcloud.cos.client;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qcloud.cos.base.ui.widget.InfoItemLayout;

public class BannerFragment extends Fragment {
    ViewPager viewPager;
    /**
     * Must hold exactly as many dots as there are pages, because onPageSelected indexes this array
     * by page position.
     */
    ImageView[] indicators = new ImageView[5];
    /**
     * Index of the page now shown; it is set by onPageSelected and reset to 0 in initViews.
     */
    int currentPage = 0;

    /**
     * Set from the host in onAttach and null after onDetach, which is why the drag handler checks
     * it before calling.
     */
    private BannerListener listener;
    public interface BannerListener {
        void onBannerFinished();
    }

    /**
     * Looks up the pager and dots, builds the pages, and wires the listener before the adapter so
     * page changes are seen from the start.
     */
    private void initViews(View view){
        Context context = getContext();
        viewPager = view.findViewById(R.id.view_pager);
        indicators[0] = view.findViewById(R.id.indicator_one);
        indicators[1] = view.findViewById(R.id.indicator_two);
        indicators[2] = view.findViewById(R.id.indicator_three);
        indicators[3] = view.findViewById(R.id.indicator_four);
        indicators[4] = view.findViewById(R.id.indicator_five);


        // Five fixed pages, each pairing a title string, a description string and an image; this
        // count must match the indicators array.
        InfoItemLayout[] banners = new InfoItemLayout[5];
        banners[0] = new InfoItemLayout(context);
        banners[0].setTitle(getString(R.string.splash_page1_title));
        banners[0].setDesc(getString(R.string.splash_page1_content));
        banners[0].setImageSrc(R.drawable.splash_page1);

        banners[1] = new InfoItemLayout(context);
        banners[1].setTitle(getString(R.string.splash_page2_title));
        banners[1].setDesc(getString(R.string.splash_page2_content));
        banners[1].setImageSrc(R.drawable.splash_page2);

        banners[2] = new InfoItemLayout(context);
        banners[2].setTitle(getString(R.string.splash_page3_title));
        banners[2].setDesc(getString(R.string.splash_page3_content));
        banners[2].setImageSrc(R.drawable.splash_page3);

        banners[3] = new InfoItemLayout(context);
        banners[3].setTitle(getString(R.string.splash_page4_title));
        banners[3].setDesc(getString(R.string.splash_page4_content));
        banners[3].setImageSrc(R.drawable.splash_page4);

        banners[4] = new InfoItemLayout(context);
        banners[4].setTitle(getString(R.string.splash_page5_title));
        banners[4].setDesc(getString(R.string.splash_page5_content));
        banners[4].setImageSrc(R.drawable.splash_page5);

        BannerAdapter adapter = new BannerAdapter(banners);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the start of a drag is checked, so a swipe attempt past the end is caught.
                // Example: with five pages, currentPage 4 plus a new drag calls onBannerFinished,
                // while on page 3 the drag just moves the pager.
                if (state == ViewPager.SCROLL_STATE_DRAGGING){
                    // dragging started while on the last page: the banner is finished
                    if(currentPage == banners.length -1 ){
                        if(listener != null){
                            listener.onBannerFinished();
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored so the drag handler can tell whether the user is on the last page.
                currentPage = position;

                //для того чтобы установить нужный рисунок точки
                for(int i = 0; i < indicators.length; i ++){
                    // Every dot is reset on each selection, so exactly one shows as selected.
                    if(i == position)
                        indicators[i].setImageResource(R.drawable.dot_selected);
                    else
                        indicators[i].setImageResource(R.drawable.dot_unseleted);
                }

            }

        });
        viewPager.setAdapter(adapter);
        // The first dot is set directly so it shows as selected without relying on a page-selected
        // callback for the initial page.
        currentPage = 0;
        viewPager.setCurrentItem(currentPage);
        indicators[currentPage].setImageResource(R.drawable.dot_selected);

    }


    /**
     * Serves the prebuilt page views as they are; each page object is the view itself, which is
     * why isViewFromObject compares identity.
     */
    private static class BannerAdapter extends PagerAdapter {
        InfoItemLayout[] banners;
        public BannerAdapter(InfoItemLayout[] banners){
            this.banners = banners;
        }

        @Override
        public int getCount() {
            // A null array gives an empty pager instead of an exception.
            return banners == null ? 0 : banners.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added again whenever its page comes back, which relies on
            // destroyItem having removed it first.
            container.addView(banners[position]);
            return banners[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(banners[position]);

        }
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment BannerFragment.
     */
    public static BannerFragment newInstance() {
        // No arguments are stored, so nothing needs restoring from a bundle.
        BannerFragment fragment = new BannerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.pic_banner, container, false);
        // Runs on every view creation, so each new view gets freshly built pages and a reset
        // currentPage.
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement BannerListener fails here at attach time with a
        // RuntimeException, not later when the intro ends.
        if (context instanceof BannerListener) {
            listener = (BannerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
