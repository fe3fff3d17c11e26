package com.tormevia.nmg.model;

/**
 * Receivers tell these events apart by class, so the empty ones carry their whole meaning through
 * their type.
 */
public final class NmgMessageEvent {
   /**
    * Values are stored unchecked, and no range is enforced on scrollProgress here.
    */
   public static final class ArticleScrolled {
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

   /**
    * AddCollect and PlusCollect both hold only detailId. They differ by type alone, so a receiver
    * matching on class treats them differently.
    */
   public static final class AddCollect {
      public final int detailId;

      public AddCollect(int detailId) {
         this.detailId = detailId;
      }

      public final int getDetailId() {
         return this.detailId;
      }
   }

   public static final class refreshSearchData {
   }

   public static final class PlusInterest {
      public final CategoryData data;

      public PlusInterest(CategoryData data) {
         this.data = data;
      }

      public final CategoryData getData() {
         return this.data;
      }
   }

   public static final class PlusCollect {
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

   /**
    * The same holds for AddInterest and PlusInterest, which both wrap one CategoryData stored as
    * given.
    */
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
}
