/*
 * Manages one home-page unit: it fetches recommendations through its native unit, tracks the fetch
 * in an atomic state code, and maps adapter positions onto items held by the data provider. The
 * no-argument fetchContent skips a fetch if one has been pending for 40 seconds or less, clears
 * this unit's cached items, resets the state and hands the unit to the provider's
 * downloadDataForUnit. The two-argument fetchContent builds the request data and runs the native
 * fetch, retrying failures up to the provider's limit. The success and failure callbacks set the
 * state that shouldPositionBeSwapped reads. The start position and native unit must be set before
 * lookups, listeners or fetches take effect.
 */
package com.taboola.android.homepage;

import android.text.TextUtils;

import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.listeners.TBLHomePageListener;
import com.taboola.android.listeners.TBLNativeListener;
import com.taboola.android.tblnative.TBLNativeUnit;
import com.taboola.android.tblnative.TBLPlacement;
import com.taboola.android.tblnative.TBLRecommendationRequestCallback;
import com.taboola.android.tblnative.TBLRecommendationsResponse;
import com.taboola.android.tblnative.TBLRequestData;
import com.taboola.android.utils.TBLLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TBLHomePageUnit {


    private static final String TAG = "TBLHomePageUnit";
    private final TBLPublisherInfo mTBLPublisherInfo;
    private final String mUnitName;
    private final int mReqCount;
    private final String mViewId;
    /**
     * Holds one FETCHING_STATE code. Only INIT lets a request go out, PENDING_REQUEST marks a
     * request in flight, and the native callbacks move it to COMPLETED or FAILURE.
     */
    private final AtomicInteger mFetchingStatus;
    /**
     * Stays null until setStartPositionIndex is called. Absolute adapter positions become relative
     * ones by subtracting it, so a start of 5 turns position 7 into relative position 2.
     */
    private Integer mStartPositionIndex = null;
    private TBLHomePageDataProvider mTBLHomePageDataProvider;
    private TBLHomePageListener mTBLHomePageListener;
    private TBLRequestData mTBLRequestData;
    private TBLNativeUnit mTBLNativeUnit;
    private final HomePageEventsHelper mHomePageEventsHelper;
    private TBLNativeListener mTBLNativeListener;
    /**
     * Counts failed fetch attempts since the last reset and is compared with the provider's
     * maximum retry count.
     */
    private final AtomicInteger mNumberOfRetryAttempts = new AtomicInteger(0);
    private String mTargetType;
    private String mUnifiedId;
    private String mLastRequestId;
    /**
     * Time in milliseconds of the last fetchContent call that was not skipped.
     */
    private long mLastFetchContentTimestamp;
    /**
     * 40 * 1000 = 40000 ms. A pending request older than this no longer blocks a new fetchContent.
     */
    private final long MAX_INTERVAL_BETWEEN_FETCH_CONTENT_IN_MILLISECONDS = 40 * 1000;
    /**
     * Makes sure at most one duplication event is sent per fetched response. The success callback
     * resets it.
     */
    private boolean mDuplicationWasSend;


    public TBLHomePageUnit(TBLHomePageDataProvider tblHomePageDataProvider, TBLPublisherInfo tblPublisherInfo, HomePageEventsHelper homePageEventsHelper, String unitName, int reqCount, String viewId) {
        mTBLHomePageDataProvider = tblHomePageDataProvider;
        mTBLPublisherInfo = tblPublisherInfo;
        mUnitName = unitName;
        mReqCount = reqCount;
        mViewId = viewId;
        mFetchingStatus = new AtomicInteger(FETCHING_STATE.INIT);
        mHomePageEventsHelper = homePageEventsHelper;
    }

    /**
     * SOURCE retention keeps this annotation out of the compiled class, so the states are plain
     * int constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FETCHING_STATE {
        int INIT = 0;
        int PENDING_REQUEST = 1;
        int COMPLETED = 2;
        int FAILURE = 3;
    }

    public String getPublisherName() {
        return mTBLPublisherInfo.getPublisherName();
    }

    /**
     * Returns null and reports an error when no start position is set. Listeners are attached
     * again on each successful lookup, so the item carries whichever listeners the unit holds at
     * that moment.
     */
    public TBLHomePageItem getHomePageItem(int absolutePosition) {
        if (mStartPositionIndex == null) {
            TBLLogger.d(TAG, "Can't retrieve HomePageItem because start position isn't set yet");
            if (mTBLHomePageListener != null) {
                mTBLHomePageListener.onHomePageError("SWAP_FAILED_DUE_TO_MISSING_START_POSITION_ON_UNIT", mUnitName);
            }
            return null;
        } else {

            TBLLogger.d(TAG, String.format("getHomePageItem unit \"%s\" absolutePosition is %s", mUnitName, absolutePosition));
            int relativePositionFromStartPosition = (absolutePosition - mStartPositionIndex);
            TBLHomePageItem tblHomePageItem = mTBLHomePageDataProvider.getHomePageItem(relativePositionFromStartPosition, this);
            if (tblHomePageItem != null) {
                tblHomePageItem.setNativeListener(mTBLNativeListener);
                tblHomePageItem.setHomePageListener(mTBLHomePageListener);
            } else {
                TBLLogger.d(TAG, "Unable to set listener, tblHomePageItem is null");
            }
            return tblHomePageItem;
        }
    }

    public void fetchContent() {
        // isAlreadyFetching also stores the new timestamp whenever it returns false, so it must
        // run before the clearing and reset steps.
        if (isAlreadyFetching()) return;
        clearingTBLHomePageItemsOfThisUnitOnTBLHomePageDataProvider();
        // Resetting to INIT after clearing lets the provider's later fetch pass the INIT check in
        // fetchContent(boolean, callback).
        resetUnitToDefault();

        mTBLHomePageDataProvider.downloadDataForUnit(this);
    }

    private boolean isAlreadyFetching() {
        long timeAtFetchExecution = System.currentTimeMillis();
        TBLLogger.d(TAG, String.format("trying fetchContent of unit \"%s\" execute time %s", mUnitName, timeAtFetchExecution));
        // The comparison is strict. With a pending fetch started at t=0, a call at 30000 or at
        // exactly 40000 is skipped and a call at 45000 proceeds. Any state other than
        // PENDING_REQUEST never blocks.
        if ((mFetchingStatus.get() == FETCHING_STATE.PENDING_REQUEST) && (!didPassEnoughTimeFromLastFetchContent(timeAtFetchExecution))) {
            TBLLogger.d(TAG, String.format("fetchContent of unit \"%s\" already in fetching mode", mUnitName));
            return true;
        }
        mLastFetchContentTimestamp = timeAtFetchExecution;
        TBLLogger.d(TAG, String.format("fetchContent of unit \"%s\" execute time %s", mUnitName, mLastFetchContentTimestamp));
        return false;
    }

    private boolean didPassEnoughTimeFromLastFetchContent(long timeAtFetchExecution) {
        long timeDiffSinceLastFetch = timeAtFetchExecution - mLastFetchContentTimestamp;
        return timeDiffSinceLastFetch > MAX_INTERVAL_BETWEEN_FETCH_CONTENT_IN_MILLISECONDS;
    }

    private void resetUnitToDefault() {
        // Dropping the request data makes the next fetch build a new one that picks up the current
        // target type and unified id.
        mNumberOfRetryAttempts.set(0);
        mTBLRequestData = null;
        mFetchingStatus.set(FETCHING_STATE.INIT);
    }

    /**
     * Clears the items this unit already holds in the data provider before a new fetch,
     * so two units are not held on the same position.
     */
    private void clearingTBLHomePageItemsOfThisUnitOnTBLHomePageDataProvider() {
        ArrayList<TBLHomePageItem> homePageItemsForPageUnit = mTBLHomePageDataProvider.getAllHomePageItemsForPageUnit(this);
        if (!homePageItemsForPageUnit.isEmpty()) {
            for (TBLHomePageItem homePageItem : homePageItemsForPageUnit) {
                homePageItem.clear();
            }
            mTBLHomePageDataProvider.clearHomePageItemsForUnitFromCache(mUnitName, homePageItemsForPageUnit);
        }
    }

    /**
     * The listener is stored only when a native unit is already set. Otherwise the call has no
     * effect, so the native unit must be set first.
     */
    public void setTBLNativeListener(TBLNativeListener tblNativeListener) {
        if (mTBLNativeUnit != null) {
            mTBLNativeListener = tblNativeListener;
            mTBLNativeUnit.setTBLNativeListener(tblNativeListener);
        }
    }

    public void fetchContent(boolean shouldReportViewable, TBLHomePageRecommendationRequestCallback tblRecommendationRequestCallback) {
        TBLLogger.d(TAG, String.format("Fetching recommendation for unitName \"%s\" with recCount of %s", mUnitName, mReqCount));
        // A request count of zero or less, or any state other than INIT, cancels the request and
        // tells the caller through onRequestCanceled.
        if ((mReqCount > 0) && (mFetchingStatus.get() == FETCHING_STATE.INIT)) {
            mFetchingStatus.set(FETCHING_STATE.PENDING_REQUEST);
            // The request data is built once per reset and reused by every retry. Marking it
            // available is the inverse of shouldReportViewable.
            if (mTBLRequestData == null) {
                mTBLRequestData = new TBLRequestData()
                        .setAvailable(!shouldReportViewable)
                        .setRecCount(mReqCount)
                        .setViewId(mViewId)
                        .setShouldExecuteFirstBatchOnly();

                if (!TextUtils.isEmpty(mTargetType)) {
                    mTBLRequestData.setTargetType(mTargetType);
                }

                if (!TextUtils.isEmpty(mUnifiedId)) {
                    mTBLRequestData.setUserUnifiedId(mUnifiedId);
                }
            }
            if (mTBLNativeUnit != null) {
                mTBLNativeUnit.setRequestData(mTBLRequestData);
                mTBLNativeUnit.fetchRecommendations(new TBLRecommendationRequestCallback() {
                    @Override
                    public void onRecommendationsFetched(TBLRecommendationsResponse tblRecommendationsResponse) {
                        mDuplicationWasSend = false;
                        mFetchingStatus.set(FETCHING_STATE.COMPLETED);


                        if (mTBLNativeUnit != null) {

                            // The request id comes from the placement named after the native
                            // unit's placement; an empty string is stored when the response has no
                            // such placement.
                            String requestId = extractRequestIdFromResponse(tblRecommendationsResponse, mTBLNativeUnit.getPlacementName());
                            setRequestId(requestId);

                        }

                        // The caller is told before the event for receiving fewer recommendations
                        // than requested is sent.
                        tblRecommendationRequestCallback.onRecommendationsFetched(tblRecommendationsResponse);

                        if (mTBLNativeUnit != null) {
                            mHomePageEventsHelper.sendEventWhenLessRecommendationsAreReceived(tblRecommendationsResponse, mTBLPublisherInfo, mTBLNativeUnit.getPlacementName(), mLastRequestId, mViewId, mReqCount);
                        }


                    }

                    @Override
                    public void onRecommendationsFailed(Throwable throwable) {
                        // The caller hears about every failure, including the ones that are
                        // retried.
                        tblRecommendationRequestCallback.onRecommendationsFailed(throwable);
                        // getAndAdd returns the value before the increment. With a maximum of 2,
                        // failures seen at counts 0 and 1 retry, and the failure seen at count 2
                        // ends in FAILURE. The counter also rises on the failure that is not
                        // retried.
                        if ((mTBLHomePageDataProvider != null) && (mNumberOfRetryAttempts.getAndAdd(1) < mTBLHomePageDataProvider.getMaxFetchingRetryAttempts())) {

                            // Going back to INIT is what lets the recursive fetchContent call pass
                            // its state check.
                            mFetchingStatus.set(FETCHING_STATE.INIT);
                            // The logged attempt number is the counter after the increment.
                            TBLLogger.d(TAG, String.format("Retry fetch recommendation, attempt number #%s,for unitName %s", mNumberOfRetryAttempts, mUnitName));
                            fetchContent(shouldReportViewable, tblRecommendationRequestCallback);
                        } else {
                            mFetchingStatus.set(FETCHING_STATE.FAILURE);
                            if (mTBLHomePageDataProvider != null) {
                                mTBLHomePageDataProvider.notifyFailedToRetrieveNewData(mUnitName);
                            }
                            if (mTBLHomePageListener != null) {
                                mTBLHomePageListener.onHomePageError("FAILED_TO_RETRIEVE_RECOMMENDATION", mUnitName);
                            }
                        }
                    }
                });
            } else {
                TBLLogger.d(TAG, String.format("Tried to fetchContent but TBLHomePageUnit doesn't have TBLNativeUnit. Unit name = %s", mUnitName));
                // Nothing was sent: the unit goes back to INIT and the caller is told.
                mFetchingStatus.set(FETCHING_STATE.INIT);
                if (tblRecommendationRequestCallback != null) tblRecommendationRequestCallback.onRequestCanceled();
            }
        } else {
            TBLLogger.d(TAG, String.format("Fetching recommendation for unitName %s canceled because request count is %s or the state %s is not supporting of fetching", mUnitName, mReqCount, getFetchStateAsString(mFetchingStatus.get())));
            if (tblRecommendationRequestCallback != null) {
                tblRecommendationRequestCallback.onRequestCanceled();
            }
        }
    }

    /**
     * Releases the native unit, the listeners and this unit's cached items, then drops the data
     * provider. fetchContent, getHomePageItem and the COMPLETED branch of shouldPositionBeSwapped
     * dereference the provider, so they must not run on a cleared unit.
     */
    void clear() {
        if (mTBLNativeUnit != null) {
            mTBLNativeUnit.clear();
            mTBLNativeUnit = null;
        }
        mTBLHomePageListener = null;

        // Unlike the pre-fetch clearing, this step calls the cache removal even when the list is
        // empty.
        ArrayList<TBLHomePageItem> homePageItemsForPageUnit = mTBLHomePageDataProvider.getAllHomePageItemsForPageUnit(this);
        for (TBLHomePageItem homePageItem : homePageItemsForPageUnit) {
            homePageItem.clear();
        }
        mTBLHomePageDataProvider.clearHomePageItemsForUnitFromCache(mUnitName, homePageItemsForPageUnit);

        mTBLHomePageDataProvider = null;
        mTBLNativeListener = null;
    }

    public boolean shouldPositionBeSwapped(TBLHomePageConfig tblHomePageConfig, int adapterPosition) {
        // Without a start position no position belongs to this unit.
        if (mStartPositionIndex == null) return false;
        int relativePositionFromStartPosition = (adapterPosition - mStartPositionIndex);

        // The config decides first whether this relative position belongs to the unit at all.
        if (!tblHomePageConfig.shouldWeSwapPosition(mUnitName, relativePositionFromStartPosition)) {
            return false;
        }

        // INIT and PENDING_REQUEST claim the position before any data exists. COMPLETED claims it
        // only when the item already has a recommendation, and FAILURE claims nothing.
        switch (mFetchingStatus.get()) {
            case FETCHING_STATE.INIT:
            case FETCHING_STATE.PENDING_REQUEST:
                return true;
            case FETCHING_STATE.COMPLETED:
                TBLHomePageItem homePageItem = mTBLHomePageDataProvider.getHomePageItem(relativePositionFromStartPosition, this);
                if (homePageItem != null && homePageItem.isRecommendationSet()) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Only the first duplicate reported after each successful fetch is sent, and it is tagged with
     * the last request id and view id.
     */
    public void sendDuplicationEvent(String duplicateUrl) {
        if (!mDuplicationWasSend) {
            mDuplicationWasSend = true;
            mHomePageEventsHelper.sendDuplicationEvent(duplicateUrl, mLastRequestId, mViewId);
        }
    }

    /**
     * Returns an empty string rather than null when the response lacks the placement, so later
     * events still receive a string.
     */
    private String extractRequestIdFromResponse(TBLRecommendationsResponse tblRecommendationsResponse, String placementName) {
        TBLPlacement tblPlacement = tblRecommendationsResponse.getPlacementsMap().get(placementName);
        if (tblPlacement == null) {
            return "";
        }
        return tblPlacement.getRequestId();

    }

    /**
     * Turns a state code into its name for log messages. Codes outside the four states become
     * "UNKNOWN".
     */
    private String getFetchStateAsString(int fetchStateAsInt) {
        String fetchState;
        switch (fetchStateAsInt) {
            case FETCHING_STATE.INIT:
                fetchState = "INIT";
                break;
            case FETCHING_STATE.PENDING_REQUEST:
                fetchState = "PENDING_REQUEST";
                break;
            case FETCHING_STATE.COMPLETED:
                fetchState = "COMPLETED";
                break;
            case FETCHING_STATE.FAILURE:
                fetchState = "FAILURE";
                break;
            default:
                fetchState = "UNKNOWN";
                break;
        }
        return fetchState;
    }


    private void setRequestId(String requestId) {
        mLastRequestId = requestId;
    }

    /**
     * Returns the request id from the last successful fetch. It is null before any success and
     * empty when the placement was missing.
     */
    protected String getRequestId() {
        return this.mLastRequestId;
    }

    Integer getStartPositionIndex() {
        return mStartPositionIndex;
    }

    public TBLNativeUnit getTBLNativeUnit() {
        return mTBLNativeUnit;
    }

    public String getUnitName() {
        return mUnitName;
    }

    public String getViewId() {
        return mViewId;
    }

    /**
     * A null value makes position lookups fail and stops shouldPositionBeSwapped from claiming any
     * position.
     */
    public void setStartPositionIndex(Integer startPositionIndex) {
        mStartPositionIndex = startPositionIndex;
    }

    public void setTBLHomePageListener(TBLHomePageListener listener) {
        mTBLHomePageListener = listener;
    }

    /**
     * Must be set before fetching, or the fetch resets to INIT and reports a cancellation.
     */
    public void setTBLNativeUnit(TBLNativeUnit tblNativeUnit) {
        mTBLNativeUnit = tblNativeUnit;
    }


    public void setTargetType(String targetType) {
        mTargetType = targetType;
    }

    public void setUnifiedId(String unifiedId) {
        mUnifiedId = unifiedId;
    }


}
