/*
 * Groups the row-type constants and the holder classes for list rows. Each holder extends
 * View_Finder and is built from a context and a layout id. Its fields name the views a row of that
 * type uses. The constants 1 to 4 label text, image, video and game rows.
 */
package com.meldarex.androidapp.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldarex.androidapp.utils.View_Finder;

public interface PageHolders {
    int TYPE_TEXT = 1;
    int TYPE_IMG = 2;
    int TYPE_VIDEO = 3;
    int TYPE_GAME = 4;

    /**
     * TextHolder declares no view fields of its own.
     */
    class TextHolder extends View_Finder {

        public TextHolder(Context context, int layout_id) {
            super(context, layout_id);
        }
    }

    class ImgHolder extends View_Finder {

        public ImgHolder(Context context, int layout_id) {
            super(context, layout_id);
        }

         ImageView img;
    }

    class VideoHolder extends View_Finder {

        public VideoHolder(Context context, int layout_id) {
            super(context, layout_id);
        }

         TextView video_desc;
         ImageView play;
    }

    /**
     * Game rows hold the most views: an icon, four text views, a rating bar and two frames.
     */
    class GameHolder extends View_Finder {

        public GameHolder(Context context, int layout_id) {
            super(context, layout_id);
        }

        ImageView game_icon;
        TextView game_name, download, size, cms;
        RatingBar stars;
        View frame1, frame2;
    }
}
