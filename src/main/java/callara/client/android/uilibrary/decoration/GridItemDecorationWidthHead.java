package callara.client.android.uilibrary.decoration;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

public class GridItemDecorationWidthHead extends RecyclerView.ItemDecoration {
    private boolean mHasHeader;
    private int space;
    private int columnCount;
    private Paint mPaint;



    public GridItemDecorationWidthHead(int space, int columnCount, boolean hasHeader) {
        this.space = space;
        mHasHeader = hasHeader;
        this.columnCount = columnCount;
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
    }

    public GridItemDecorationWidthHead(int space, int columnCount) {
        this.space = space;
        this.mHasHeader = false;
        this.columnCount = columnCount;
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // position 0 is the header and gets no offsets
        int adapterPosition = itemPosition - 1;
        if(adapterPosition >= 0) {
            // The last column gets the full space on its right and a third on its left. With space
            // 30 and three columns, each item takes 40 of horizontal offset, so column widths stay
            // equal.
            if (adapterPosition % columnCount == columnCount - 1) {//表示是最后一个
                outRect.right = space;
                // Shrinks toward the middle so the gap to the neighbour, 20 plus 10 from space 30,
                // matches the gaps between middle items.
                outRect.left = space / 3;
                outRect.top = space;
            } else if(adapterPosition % columnCount == 0){ // 第一个
                outRect.top = space;
                outRect.left = space;
                outRect.right = space / 3;
            } else{  // 中间其他
                outRect.top = space;
                // Two thirds on each side: with space 30 that is 20 plus 20, the same total of 40
                // as each edge column.
                outRect.left = space*2/3;
                outRect.right = space*2/3;
            }
        }
    }

}
