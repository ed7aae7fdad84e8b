/*
 * Binds a wall card whose text panel sits on one side of the row. Tapping that side's more button
 * slides the panel out of the row and opens the activity's pull-up info fragment. setSide picks
 * the side, the more button and the new-card star, and it must run before setItem or any tap,
 * because more and newView are only assigned there. setItem fills the title, message, star and
 * background from the card, and getListenerForPopup fills the pull-up from that same card once the
 * slide ends. Closing the pull-up slides it down and moves the three views back into place.
 */
package com.elvilor.effaclar.wall.item.holders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.TabbedMainTabbedActivity;
import com.elvilor.effaclar.fragment.ExtraInfoFragment;
import com.elvilor.effaclar.gson.Advice;
import com.elvilor.effaclar.gson.Card;
import com.elvilor.effaclar.gson.CardsSingleton;
import com.elvilor.effaclar.gson.ProductCard;
import com.elvilor.effaclar.gson.products.Product;
import com.elvilor.effaclar.wall.WallAdapter;
import com.elvilor.effaclar.wall.item.WallItem;

/**
 * Wall card holder whose content slides sideways to reveal a pull-up info panel.
 */
public class NewWallItemSimpleHolder extends BaseHolder {

  public enum Side { RIGHT, LEFT }

  private final View moreForLeft;
  private final View moreForRight;

  /**
   * These point at the left or right variant chosen by setSide, and the open and close animations
   * move them together with content.
   */
  private View more;
  private View newView;
  private View newViewForLeft;
  private View newViewForRight;

  private final View content;
  private final TextView title;
  private final ViewGroup textWrapper;
  private final TextView message;
  private final ImageView background;
  private int defaultBackground;
  int position;
  private Side side;
  boolean staticImage = false;
  private Card card;

  public NewWallItemSimpleHolder(ViewGroup parent, View itemView, final WallAdapter adapter) {
    super(parent, itemView, adapter);
    final RecyclerView recyclerView = (RecyclerView) parent;

    moreForLeft = itemView.findViewById(R.id.more_for_left);
    moreForRight = itemView.findViewById(R.id.more_for_right);
    content = itemView.findViewById(R.id.content);
    newViewForLeft = itemView.findViewById(R.id.left_star);
    newViewForRight = itemView.findViewById(R.id.right_star);

    // Both side buttons share this listener, and it reads side at tap time: the three views shift
    // by the content width, e.g. +300 px for RIGHT and -300 px for LEFT on a 300 px panel, over
    // 500 ms.
    View.OnClickListener clickListener = new View.OnClickListener() {
       @Override
      public void onClick(View v) {
         final TabbedMainTabbedActivity activity = (TabbedMainTabbedActivity) v.getContext();
         LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

         if (side == Side.RIGHT) {
           // Only the content animation carries the listener, so the pull-up opens once, when that
           // slide ends.
           content.animate().setDuration(500).translationX(content.getWidth()).setListener(getListenerForPopup(activity));
           more.animate().setDuration(500).translationX(content.getWidth());
           newView.animate().setDuration(500).translationX(content.getWidth());

         } else {
           content.animate().setDuration(500).translationX(-1 * content.getWidth()).setListener(getListenerForPopup(activity));
           more.animate().setDuration(500).translationX(-1 * content.getWidth());
           newView.animate().setDuration(500).translationX(-1 * content.getWidth());

         }

      }
    };
    moreForLeft.setOnClickListener(clickListener);
    moreForRight.setOnClickListener(clickListener);

    title = (TextView) itemView.findViewById(R.id.title);
    textWrapper = (ViewGroup) itemView.findViewById(R.id.text_wrapper);
    message = (TextView) itemView.findViewById(R.id.message);
    background = (ImageView) itemView.findViewById(R.id.background);

    // This lets the slid-out views draw past the row and list edges instead of being cut off by
    // their parents.
    disableClipOnParents(itemView);
  }

  public NewWallItemSimpleHolder setDefaultBackground(int backgroundId) {
    this.defaultBackground = backgroundId;
    return this;
  }

  /**
   * The returned listener fills and shows the pull-up fragment and gives it a close action that
   * undoes both animations in reverse order: the fragment first, then the card views.
   */
  public AnimatorListenerAdapter getListenerForPopup(final TabbedMainTabbedActivity activity) {
    return new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);

        final ExtraInfoFragment extraInfoFragment = activity.getPullUpFragment();
        extraInfoFragment.setCloseListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The fragment slides down by its own height over 600 ms, and only after that is
                // it hidden and the card views returned to translation 0.
                extraInfoFragment.getView().animate().setDuration(600).translationY(extraInfoFragment.getView().getHeight()).setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    extraInfoFragment.getView().setVisibility(View.INVISIBLE);
                    // The listeners are cleared because a view's property animator keeps its
                    // listener for later animations; if it stayed, the popup listener would reopen
                    // the fragment when content slides back.
                    content.animate().setDuration(500).translationX(0).setListener(null);
                    more.animate().setDuration(500).translationX(0).setListener(null);
                    newView.animate().setDuration(500).translationX(0).setListener(null);
                  }
                });
              }
            });


          // A card with no message, or an Advice-type card with an empty message, shows
          // getCardTitle. Every other card shows getTitle, and a ProductCard also passes its
          // product.
          if (card.getMessage() == null || (card.getMessage().length() == 0 && CardsSingleton.getCardClassForId(card.getCardType()).equals(Advice.class)) ){
              extraInfoFragment.setText(card.getCardTitle(), card.getMainText());
            } else
              if(card instanceof ProductCard){
              extraInfoFragment.setText(card.getTitle(), card.getMainText(), ((ProductCard) card).getProduct());
              }
              else
              extraInfoFragment.setText(card.getTitle(), card.getMainText());


        extraInfoFragment.getView().setVisibility(View.VISIBLE);
        // The fragment starts one full height below its place, e.g. 800 px down for an 800 px tall
        // view, and animates up to 0. The null listener drops the hide-on-end listener that an
        // earlier close left on this animator.
        extraInfoFragment.getView().setTranslationY(extraInfoFragment.getView().getHeight());

        extraInfoFragment.getView().animate().setDuration(600).translationY(0).setListener(null);
      }
    };
  }

  /**
   * This disables clipping on all parents of the supplied view
   * It will force the view to draw that would normaly be hidden by its parent views
   */
  public void disableClipOnParents(View v) {
    // A view without a parent ends the walk, so if v itself has none, not even v is changed.
    if (v.getParent() == null) {
      return;
    }

    if (v instanceof ViewGroup) {
      ((ViewGroup) v).setClipChildren(false);
    }
    if (v.getParent() instanceof View) {
      disableClipOnParents((View) v.getParent());
    }
  }

  public View getContent() {

    return content;
  }

  public View getMore() {
    return more;
  }

  public TextView getTitleView() {
    return title;
  }

  public TextView getMessage() {
    return message;
  }



  @Override
  public void setItem(WallItem item) {

    // The card is kept in a field because the popup listener reads it when the slide ends.
    card = item.getCard();

    if(card.isCardNew()){
      newView.setVisibility(View.VISIBLE);
    }
    else {
        getNewView().setVisibility(View.INVISIBLE);
    }

    title.setText(Html.fromHtml(item.getCard().getCardTitle()));
    title.requestLayout();
    message.setText(item.getCard().getMessage() == null ? "" : Html.fromHtml(item.getCard().getMessage()));
    position = getActualAdapterPosition();

    // Adapter position 0 becomes 1, an odd row that gets the card-specific image, while adapter
    // position 1 becomes 2 and gets the gradient.
    position++;

    // Odd rows get a card-specific background, even rows the gradient
    if(position % 2 != 0) {

      // Among odd rows, only a card titled "CONSEILS" picks between two images by getGen; any
      // other title falls back to defaultBackground.
      if (item.getCard().getCardTitle().equals("CONSEILS")) {

        if(item.getCard().getGen().equals("B")) {
          background.setImageResource(R.drawable.conseils);
        }
        else {
          background.setImageResource(R.drawable.vraioufaux);
        }
          }
          else{
              setBackground(defaultBackground);
             }
        } else {
            background.setImageResource(R.drawable.degrade);
          }
        // This runs after the row-based choice and overrides it for every product card on any row:
        // a gfx of "soin" gives the conseils image, and any other value gives the comercials
        // image.
        if(card instanceof  ProductCard){
            Product product = ((ProductCard) card).getProduct();
            String gfx = product.getgfx();
                if(gfx.equals("soin")){
                    background.setImageResource(R.drawable.conseils);
                  }
                else {
                    background.setImageResource(R.drawable.comercials);
                  }
           }

  }



  public View getNewView() {
    return newView;
  }


  protected NewWallItemSimpleHolder setBackground(int backgroundId) {
    background.setImageResource(backgroundId);

    return this;
  }

  public NewWallItemSimpleHolder setStaticImage(boolean staticImage) {
    this.staticImage = staticImage;
    return this;
  }


  public NewWallItemSimpleHolder setSide(Side side) {
    this.side = side;
    // 90 dp is converted to pixels with the screen density, e.g. density 2.0 gives 180 px, and
    // applied as the margin on the edge opposite the chosen side.
    final int dpValue = 90;
    float d = itemView.getResources().getDisplayMetrics().density;
    int margin = (int)(dpValue * d);

    final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) content.getLayoutParams();

    // Both buttons are hidden first, so after the branch only the chosen side's button is visible.
    moreForLeft.setVisibility(View.INVISIBLE);
    moreForRight.setVisibility(View.INVISIBLE);

    if (side == Side.RIGHT) {
      layoutParams.leftMargin = margin;
      content.setBackgroundResource(R.drawable.wall_item_rounded_area_right);
      more = moreForRight;
      newView = newViewForRight;
    } else if (side == Side.LEFT) {
      layoutParams.rightMargin = margin;
      content.setBackgroundResource(R.drawable.wall_item_rounded_area_left);
      more = moreForLeft;
      newView = newViewForLeft;
    }
    more.setVisibility(View.VISIBLE);

    return this;
  }
}
