/*
 * Draws a colour wheel into a bitmap and shows it below a toolbar whose back arrow leads to the
 * main screen. The wheel is 24 pie sectors painted in hue order on a 1000×1000 bitmap. A white
 * disc then covers the middle to leave a ring, and the result is added over the inflated layout as
 * a padded ImageView filling its parent.
 */
package mfu.faluo.colorbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import palette.ui.listener.util.ClipboardCopier;

//色相图
public final class HueDiagramActivity extends  AppCompatActivity {
    /**
     * Application context, set in onCreate and used both to build the ImageView and for the
     * dp-to-pixel conversions.
     */
    public Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        appContext = getApplicationContext();
        setContentView(R.layout.activity_hue_diagram);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


        Toolbar toolbar = this.findViewById(R.id.about_toolbar);
        //直接使用图标
        toolbar.setNavigationIcon(R.drawable.left_arrow_back);
        //设置图标点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity puts FROM_MAIN = 1, so finishing here returns to it. Any other
                // launch (extra missing, default 0) starts a new MainActivity instead.
                switch (getIntent().getIntExtra("FROM_MAIN", 0)) {
                    case 1:
                        finish();
                        break;
                    default:
                        Intent newIntent = new Intent(HueDiagramActivity.this, MainActivity.class);
                        startActivity(newIntent);
                        break;
                }
            }
        });

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rect = new RectF(0f, 0f, 1000f, 1000f);
        String[] arcStrs = {"#FF0000","#FF4000","#FF8000","#FFC000","#FFFF00","#C0FF00","#80FF00","#40FF00"
            ,"#00FF00","#00FF40","#00FF80","#00FFC0","#00FFFF","#00C0FF","#0080FF","#0040FF","#0000FF","#4000FF"
            ,"#8000FF","#C000FF","#FF00FF","#FF00C0","#FF0080","#FF0040"};
        Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);



        // Canvas angles run clockwise from 3 o'clock, so 270 puts the first (red) sector at the
        // top. Each sector spans 13 degrees and the next starts 15 later, leaving 2-degree gaps.
        // 24 × 15 = 360 closes the circle; the last sector starts at 615, the same direction as
        // 255.
        float startAngle = Math.abs(-270f);
        for (String item : arcStrs) {
            paint.setColor(Color.parseColor(item));
            canvas.drawArc(rect, Math.abs(startAngle), 13f, true, paint);
            startAngle = Math.abs(startAngle + 15f);
        }
        //中心画白色圆
        rect.left = 300f;
        // The reused rect becomes a 400-pixel square centred at (500, 500). A full 360-degree
        // sweep then draws a disc of radius 200, leaving a coloured ring 300 pixels wide.
        rect.top = 300f;
        rect.right = 700f;
        rect.bottom = 700f;
        paint.setColor(Color.parseColor("#FFFFFF"));
        canvas.drawArc(rect, 0f, 360f, true, paint);


        //定义一个imageview
        ImageView image = new ImageView(appContext);
        image.setImageBitmap(bitmap);

        image.setPadding(
            ClipboardCopier.DimensionConverter.dpToPx(appContext, 10),
            ClipboardCopier.DimensionConverter.dpToPx(appContext, 10),
            ClipboardCopier.DimensionConverter.dpToPx(appContext, 10),
            ClipboardCopier.DimensionConverter.dpToPx(appContext, 10));
        addContentView(image,
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
    }
}
