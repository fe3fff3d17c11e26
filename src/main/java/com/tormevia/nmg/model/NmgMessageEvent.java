/*
 * Groups message types as nested classes of one otherwise empty holder. Classes with no fields,
 * such as RefreshHomePage or LoginSuccess, carry meaning only through their type. The rest carry a
 * payload in public final fields set once by the constructor, each mirrored by a getter. Several
 * pairs, such as AddCollect and PlusCollect or AddInterest and PlusInterest, hold the same kind of
 * data, so they are told apart only by class.
 */
package com.tormevia.nmg.model;

public final class NmgMessageEvent {
   public static final class ArticleScrolled {
      /**
       * Scroll position of an article as a float, next to the content's width and height as ints;
       * none of the three is range-checked.
       */
      public final float scrollProgress;
      public final int contentWidth;
      public final int contentHeight;

      public ArticleScrolled(float scrollProgress, int contentWidth, int contentHeight) {
         this.scrollProgress = scrollProgress;
         this.contentWidth = contentWidth;
         this.contentHeight = contentHeight;
      }

      public final int getContentHeight() {
         return this.contentHeight;
      }

      public final int getContentWidth() {
         return this.contentWidth;
      }

      public final float getScrollProgress() {
         return this.scrollProgress;
      }
   }

   public static final class DetailLoaded {
      /**
       * Stored as given with no bounds check, so a negative or out-of-range position reaches the
       * receiver unchanged.
       */
      public final int position;

      public DetailLoaded(int position) {
         this.position = position;
      }

      public final int getPosition() {
         return this.position;
      }
   }

   public static final class refreshDetailData {
   }

   public static final class finishLoginActivity {
   }

   public static final class AddCollect {
      public final int detailId;
      public final String type;

      /**
       * The one-argument form defaults type to "post", so new AddCollect(7) has the same content
       * as new AddCollect(7, "post").
       */
      public AddCollect(int detailId) {
         this(detailId, "post");
      }

      /**
       * The type is stored as given, including null; RemoveCollect has no such default, so its
       * type must always be passed.
       */
      public AddCollect(int detailId, String type) {
         this.detailId = detailId;
         this.type = type;
      }

      public final int getDetailId() {
         return this.detailId;
      }

      public final String getType() {
         return this.type;
      }
   }

   /**
    * A bookmark of a post or video ("post" / "video") was removed.
    */
   public static final class RemoveCollect {
      public final int detailId;
      public final String type;

      public RemoveCollect(int detailId, String type) {
         this.detailId = detailId;
         this.type = type;
      }

      public final int getDetailId() {
         return this.detailId;
      }

      public final String getType() {
         return this.type;
      }
   }

   public static final class refreshSearchData {
   }

   public static final class PlusInterest {
      /**
       * Same payload as AddInterest; the two differ only by class.
       */
      public final CategoryData data;

      public PlusInterest(CategoryData data) {
         this.data = data;
      }

      public final CategoryData getData() {
         return this.data;
      }
   }

   public static final class PlusCollect {
      /**
       * Only an id, unlike AddCollect, which also carries a type.
       */
      public final int detailId;

      public PlusCollect(int detailId) {
         this.detailId = detailId;
      }

      public final int getDetailId() {
         return this.detailId;
      }
   }

   public static final class RefreshHomePage {
   }

   public static final class RefreshCollectPage {
   }

   public static final class AddInterest {
      public final CategoryData data;

      public AddInterest(CategoryData data) {
         this.data = data;
      }

      public final CategoryData getData() {
         return this.data;
      }
   }

   public static final class OpenCollectPage {
   }

   public static final class OpenHomePage {
   }

   public static final class ChangeStyle {
   }

   public static final class LoginSuccess {
   }

   public static final class LoginCancel {
   }

   public static final class LoginOut {
   }

   public static final class HomePageInteracted {
   }

   public static final class AccountDeleted {
   }

   public static final class OpenSearchPage {
      /**
       * The keyword is stored as given; null and empty strings are not filtered.
       */
      public final String keyword;

      public OpenSearchPage(String keyword) {
         this.keyword = keyword;
      }

      public final String getKeyword() {
         return this.keyword;
      }
   }

   public static final class OpenMagazinePage {
   }

   public static final class OpenConsumePage {
   }

   public static final class OpenITrialPage {
   }

   /**
    * Asks the home screen to show the page of the given type.
    */
   public static final class GoToPage<T> {
   }

   public static final class HomeTabSwitch {
      /**
       * Tab position as an int, not checked against the number of tabs.
       */
      public final int position;

      public HomeTabSwitch(int position) {
         this.position = position;
      }

      public final int getPosition() {
         return this.position;
      }
   }

   public static final class RefreshCarouselBanner {
   }

   public static final class SubscriptionSuccessEvent {
   }

   public static final class CatalogueSelectEvent {
      /**
       * The index is stored as given, with no bounds check.
       */
      public final int index;

      public CatalogueSelectEvent(int index) {
         this.index = index;
      }

      public final int getIndex() {
         return this.index;
      }
   }

   public static final class ArticleScrollToChangeArticle {
      /**
       * The NewsDetail reference itself is kept, so the receiver sees any later changes made to
       * that object.
       */
      public final NewsDetail newsDetail;

      public ArticleScrollToChangeArticle(NewsDetail newsDetail) {
         this.newsDetail = newsDetail;
      }

      public final NewsDetail getNewsDetail() {
         return this.newsDetail;
      }
   }

   public static final class FinishLoadSecondArticle {
      /**
       * Same payload shape as ArticleScrollToChangeArticle; only the class tells the two apart.
       */
      public final NewsDetail newsDetail;

      public FinishLoadSecondArticle(NewsDetail newsDetail) {
         this.newsDetail = newsDetail;
      }

      public final NewsDetail getNewsDetail() {
         return this.newsDetail;
      }
   }
}
