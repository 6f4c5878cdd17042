/*
 * Hosts the main screen: a bottom navigation bar bound to a NavController with four tab
 * destinations, and an options menu that shows an about dialog or starts SaveColorActivity or
 * HueDiagramActivity with FROM_MAIN set to 1. On each resume it takes a pending ACTION_SEND share,
 * clears it from the launch intent, and passes the stream URI to any InPictureFragment among the
 * nav host's children as an arguments bundle. If a debugger is attached at resume time, it sends
 * the user to the home screen and ends the process instead. onMenuOpened uses reflection to make
 * the overflow menu show icons.
 */
package mfu.faluo.colorbox;

import allison.allison.allison.CallbackAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mfu.faluo.colorbox.ui.inpicture.InPictureFragment;

import kotlin.jvm.internal.Intrinsics;

import palette.ui.listener.util.SharedUri;

public final class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        final Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


        final BottomNavigationView navView = findViewById(R.id.nav_view);

        //设置状态栏颜色
        window.setStatusBarColor(Color.parseColor("#FFFFFF"));

        final NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        if (navController == null) {
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on " + R.id.nav_host_fragment);
        }
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        Set<Integer> topLevelDestinations = new HashSet<>(Arrays.asList(
            R.id.navigation_in_picture,
            R.id.navigation_palette,
            R.id.navigation_colors,
            R.id.navigation_like
        ));
        // The four tab ids count as top-level, so none of them shows an Up arrow. When the
        // controller cannot handle Up, the fallback is asked; it wraps NavigateUpFallback, whose
        // invoke returns false.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinations)
                .setFallbackOnNavigateUpListener(new CallbackAdapter(NavigateUpFallback.INSTANCE))
                .build();

        // Labels are shown on every tab, selected or not, and each state has its own text style.
        navView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);

        navView.setItemTextAppearanceInactive(R.style.bottom_normal_text);
        navView.setItemTextAppearanceActive(R.style.bottom_selected_text);
        // The action bar title follows the current destination and shows Up only on destinations
        // that are not top-level.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // Tapping a tab navigates to its destination, and the selected bottom item follows
        // destination changes made outside the tab bar. The controller holds the view only weakly.
        NavigationUI.setupWithNavController(navView, navController);


    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // A null menu ends in an exception here before anything is inflated. Returning true makes
        // the inflated menu visible.
        if (menu == null) {
            Intrinsics.checkNotNullParameter(menu, "menu");
            throw null;
        }
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent intent;
        if (item == null) {
            Intrinsics.checkNotNullParameter(item, "item");
            throw null;
        }
        // Builds and shows the about dialog. The other two items start screens with FROM_MAIN = 1,
        // which HueDiagramActivity reads to finish back here instead of starting a new
        // MainActivity.
        if (item.getItemId() == R.id.menu_about) {
            // Inflated without a parent, so the layout attributes on the layout's root are not
            // applied.
            View subView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.about_subview, null);
            subView.setBackgroundResource(R.drawable.subview_corner_white);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setView(subView);
            AlertDialog dialog = builder.create();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow == null) {
                throw new NullPointerException();
            }

            // A transparent window background lets the rounded white drawable set on subView show
            // as the dialog's visible shape.
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            TextView longTextTitle = subView.findViewById(R.id.long_text_title);
            //加粗
            longTextTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            //重置title
            longTextTitle.setText("关于");
            //右上角关闭按钮
            TextView longTextClose = subView.findViewById(R.id.long_text_close);
            longTextClose.setVisibility(View.VISIBLE);
            //设置关闭它
            longTextClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            View splitline = subView.findViewById(R.id.split_line);
            splitline.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.solorSplitLine, null));
            //控制scrollview的高度占屏幕的三分之一
            ScrollView scrollView = subView.findViewById(R.id.long_text_scrollview);
            Resources res = getApplicationContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            int screenHeight = dm.heightPixels; //屏幕高度（像素）
            // The scroll area takes full width and a third of the screen height; for example, a
            // 2400 px tall screen gives 800 px.
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            screenHeight / 3);
            scrollView.setLayoutParams(lp);
            scrollView.setPadding(0, 0, 0, 0);

            TextView version = subView.findViewById(R.id.about_subview_version);
            version.setText(new StringBuilder("version = ")
                    .append(this.getApplicationContext().getResources().getString(R.string.current_version))
                    .toString());
            TextView isDebug = subView.findViewById(R.id.about_subview_isDebug);
            boolean debuggable = false;
            try {
                ApplicationInfo applicationInfo = getApplicationContext().getApplicationInfo();
                // Tests the debuggable bit of the application flags. If the lookup throws,
                // debuggable stays false and the text reports false.
                debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (Exception e) {
                // 读取失败时按非调试版处理
            }
            isDebug.setText(new StringBuilder("isDebug = ")
                    .append(debuggable)
                    .toString());

            TextView emailMe = subView.findViewById(R.id.about_subview_email);
            emailMe.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            emailMe.getPaint().setAntiAlias(true);//抗锯齿
            emailMe.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("mailto:feedback@mail.example");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    // The subject joins the app name and current version with underscores and ends
                    // in _bug. ACTION_SENDTO with a mailto URI limits the chooser to apps that
                    // handle mail.
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + "_" + getResources().getString(R.string.current_version) + "_bug");
                    startActivity(Intent.createChooser(intent, "请选择邮件应用"));
                }
            });

            //底部确定按钮
            Button longTextOk = subView.findViewById(R.id.long_text_ok);
            longTextOk.setBackgroundResource(R.drawable.btn_dialog_normal);
            //设置关闭它
            longTextOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            longTextOk.setText("知道了");
            longTextOk.setTextColor(Color.parseColor("#FFFFFF"));
            dialog.show();
        }//-------------About----------------------
        else if (item.getItemId() == R.id.menu_save_color) {
            intent = new Intent(MainActivity.this, SaveColorActivity.class);
            intent.putExtra("FROM_MAIN", 1);

            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_hue_diagram) {
            intent = new Intent(MainActivity.this, HueDiagramActivity.class);
            intent.putExtra("FROM_MAIN", 1);

            startActivity(intent);
        }
        // Every item, handled above or not, is still passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: with no debugger attached it handles a pending share, otherwise it
        // leaves the app.
        if (Debug.isDebuggerConnected() != true) {
            final Intent intent = this.getIntent();
            final CharSequence shareIntentAction = intent.getAction();
            final CharSequence shareIntentType = intent.getType();
            if (!(shareIntentAction == null || shareIntentAction.length() == 0))
            {
                // Only an ACTION_SEND with a non-empty MIME type counts as a share.
                if (Intrinsics.areEqual(shareIntentAction, Intent.ACTION_SEND)
                        && !(shareIntentType == null || shareIntentType.length() == 0)) {
                    // Clearing action and type means the same intent is not treated as a share
                    // again on the next resume.
                    intent.setAction(null);
                    intent.setType(null);
                    // The shared content URI; it is null when the sender put no stream extra.
                    Uri uriFromShare = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                    final FragmentManager fm = this.getSupportFragmentManager();
                    // Searches one level down: the child fragments of each top-level fragment,
                    // where the nav host keeps the shown tab. Every InPictureFragment found gets a
                    // new arguments bundle, replacing any it had.
                    for (Fragment tmpFragment : fm.getFragments()) {
                        //mainfragment(hostfragment(sub))
                        for (Fragment innerTmpFragment : tmpFragment.getChildFragmentManager().getFragments()) {
                            //sub
                            if (innerTmpFragment instanceof InPictureFragment) {
                                final Bundle argsFromShare = new Bundle();
                                SharedUri holderUri = new SharedUri();
                                holderUri.uri = uriFromShare;

                                // The URI is wrapped in a SharedUri so it can be stored with
                                // putSerializable under the key uriFromShare.
                                argsFromShare.putSerializable("uriFromShare", holderUri);
                                innerTmpFragment.setArguments(argsFromShare);
                            }

                        }

                    }
                }

            }
        } else {
            // With a debugger attached, the home screen is brought forward first; NEW_TASK is
            // needed because it is started from the application context. The process then ends
            // through killProcess followed by System.exit.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

    }

    //通过反射让溢出菜单显示图标
    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        if (menu != null) {
            // The simple-name check limits the reflective call to MenuBuilder menus, whose
            // declared setOptionalIconsVisible(true) lets overflow items show their icons. If the
            // method is missing or access is refused, the stack trace is printed and the menu
            // opens without icons.
            if(Intrinsics.areEqual("MenuBuilder", menu.getClass().getSimpleName())){
                try{
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }


}
