/*
 * Attaches one shared click listener to each row view of a RecyclerView, both rows already present
 * and rows attached later. A click is turned into the row's current adapter position. The item
 * listener can be set after attach, because it is read only at click time.
 */
package app.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row clicks for a RecyclerView: every attached row gets a click listener that reports its
 * adapter position.
 */
public class RecyclerClicks
{
    public interface ItemClickListener
    {
        void onItemClick(RecyclerView parent, int position, View view);
    }

    private final RecyclerView recyclerView;
    private ItemClickListener itemClickListener;

    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Looked up on every click, so the position follows inserts and moves. NO_POSITION is
            // ignored, as is any click made before a listener is set.
            int position = recyclerView.getChildAdapterPosition(view);
            if (itemClickListener != null && position != RecyclerView.NO_POSITION)
            {
                itemClickListener.onItemClick(recyclerView, position, view);
            }
        }
    };

    private RecyclerClicks(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        // Rows already on screen are not attached again, so they get the listener here.
        for (int i = 0; i < recyclerView.getChildCount(); i++)
        {
            recyclerView.getChildAt(i).setOnClickListener(clickListener);
        }
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener()
        {
            @Override
            public void onChildViewAttachedToWindow(View view)
            {
                // This replaces any click listener the row view already had.
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view)
            {
            }
        });
    }

    public static RecyclerClicks attach(RecyclerView recyclerView)
    {
        return new RecyclerClicks(recyclerView);
    }

    public RecyclerClicks setItemClickListener(ItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
        return this;
    }
}
