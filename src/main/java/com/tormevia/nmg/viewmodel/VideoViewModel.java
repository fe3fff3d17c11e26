/*
 * Home-tab view model for videos. loadVideos forwards the page and page size to a repository
 * created for each view model and does not use the query. countNonAdItems returns how many items
 * do not have the item_type "ad".
 */
package com.tormevia.nmg.viewmodel;

import com.tormevia.nmg.model.VideoData;
import com.tormevia.nmg.net.RepositoryImp;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class VideoViewModel extends HomeTabViewModel {
    public final RepositoryImp repository = new RepositoryImp();

    @Override
    public Object loadVideos(int page, int pageSize, String query, Continuation continuation) {
        return this.repository.getVideos(page, pageSize, continuation);
    }

    // Counts the items that are not ads.
    @Override
    public Object countNonAdItems(List list, Continuation continuation) {
        ArrayList arrayList = new ArrayList();
        for (Object item : list) {
            // Each element is cast to VideoData, and a null item_type counts as a non-ad item. For
            // example, the types [video, ad, video] give 2, returned at once without suspending.
            if (!Intrinsics.areEqual(((VideoData) item).getItem_type(), "ad")) {
                arrayList.add(item);
            }
        }
        return arrayList.size();
    }
}
