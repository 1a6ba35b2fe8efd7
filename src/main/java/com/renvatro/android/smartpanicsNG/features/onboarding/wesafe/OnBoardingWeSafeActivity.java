/*
 * Runs a five-page swipeable onboarding flow in a ViewPager2, with a page indicator and back, next
 * and finish controls. initViews wires the pager, adapter and controls, and setupListeners then
 * attaches handlers to them, so that order is required. The page-change callback records the
 * selected position, moves the indicator and switches which controls are visible. The click
 * handlers navigate from that recorded position. Only the finish control returns RESULT_OK to the
 * caller.
 */
package com.renvatro.android.smartpanicsNG.features.onboarding.wesafe;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import app.binding.OnboardingBinding;
import app.pager.FragmentListAdapter;

import com.rd.PageIndicatorView;

import kotlin.collections.CollectionsKt;

import java.util.List;

import app.onboarding.OnboardingPage;

import ui.viewextensions.ViewExtensionsKt;

public final class OnBoardingWeSafeActivity extends AppCompatActivity {
    private final List<OnboardingPage> pages;
    private OnboardingBinding binding;
    private ViewPager2 viewPager;
    private FragmentListAdapter adapter;
    private CardView backButton;
    private CardView nextButton;
    private Button finishButton;
    private PageIndicatorView indicator;
    /**
     * Mirrors the pager's selected page and is updated only in onPageSelected; the back and next
     * handlers compute their target page from it.
     */
    private int currentPosition = 0;

    public OnBoardingWeSafeActivity() {
        // Each page pairs a drawable resource id with a title string resource id
        this.pages = CollectionsKt.listOf(
                OnboardingPage.OnboardingPageCompanion.create(2131231432, 2131952476),
                OnboardingPage.OnboardingPageCompanion.create(2131231607, 2131952477),
                OnboardingPage.OnboardingPageCompanion.create(2131231608, 2131952478),
                OnboardingPage.OnboardingPageCompanion.create(2131231609, 2131952479),
                OnboardingPage.OnboardingPageCompanion.create(2131231610, 2131952480)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = OnboardingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initViews();
        setupListeners();
    }

    private void initViews() {
        viewPager = binding.viewPager;
        indicator = binding.pageIndicator;

        adapter = new FragmentListAdapter(this, pages);
        // ViewPager2 keeps up to three already-created pages on each side of the current one
        // instead of recreating them on every swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        backButton = binding.cardView;
        nextButton = binding.cardView2;
        finishButton = binding.nextButton;

        // The indicator count equals the page list size, so each position passed to setSelection
        // later is a valid dot.
        indicator.setCount(pages.size());
    }

    private void setupListeners() {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.setSelection(position);
                currentPosition = position;

                // The first-page test runs before the last-page test, so a single-page list would
                // take the first-page layout; with five pages, getLastIndex is 4.
                if (position == 0) {
                    updateForFirstPage();
                } else if (position == CollectionsKt.getLastIndex(pages)) {
                    updateForLastPage();
                } else {
                    updateForMiddlePage();
                }
            }
        });

        backButton.setOnClickListener(v -> {
            // Backing out of the first page closes the activity without calling setResult, so the
            // caller receives the default RESULT_CANCELED.
            if (currentPosition == 0) {
                finish();
            } else {
                viewPager.setCurrentItem(currentPosition - 1);
            }
        });

        nextButton.setOnClickListener(v -> viewPager.setCurrentItem(currentPosition + 1));

        finishButton.setOnClickListener(v -> {
            Intent returnIntent = new Intent();
            // The "result" extra carries the same value as the result code, which is -1 for
            // RESULT_OK.
            returnIntent.putExtra("result", RESULT_OK);
            setResult(RESULT_OK, returnIntent);
            finish();
        });
    }

    /**
     * On the first page there is nowhere to go back to and the flow cannot finish yet, so only the
     * next control is shown.
     */
    private void updateForFirstPage() {
        ViewExtensionsKt.setInvisible(backButton);
        ViewExtensionsKt.setVisible(nextButton);
        ViewExtensionsKt.setInvisible(finishButton);
    }

    /**
     * On the last page the next control is replaced by the finish control.
     */
    private void updateForLastPage() {
        ViewExtensionsKt.setVisible(backButton);
        ViewExtensionsKt.setInvisible(nextButton);
        ViewExtensionsKt.setVisible(finishButton);
    }

    private void updateForMiddlePage() {
        ViewExtensionsKt.setVisible(backButton);
        ViewExtensionsKt.setVisible(nextButton);
        ViewExtensionsKt.setInvisible(finishButton);
    }
}
