/*
 * Lists the users whose CREATER_ID matches the creator id held in ComApplication, with a search
 * box that narrows the list by username. setupViews runs from onResume, so the list and listeners
 * are rebuilt each time the page returns, which picks up users added or edited on other screens.
 * allUsers holds the full query result and filteredUsers is the list the adapter shows;
 * filterUsers refills it in place and notifies the adapter. Tapping a row stores that user's id
 * and an edit mode in ComApplication before opening UserDetailActivity. Back, from the toolbar or
 * the key, opens IDmanagementActivity with activity_flag 3.
 */
package com.elbetia.ecu_r.EmaAccount.LoginAndCreater;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.User.UserCreateAndEditActivity;
import com.elbetia.ecu_r.EmaAccount.User.UserDetailActivity;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAUserInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao.DaoManager;
import com.elbetia.ecu_r.IDmanagementActivity;
import com.elbetia.ecu_r.R;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends BaseActivity {

    private Button addUserButton;
    private ImageView settingsButton;
    private ListView userListView;
    private SearchView searchView;
    private LinearLayout rootLayout;
    private List<YNAUserInfo> allUsers = new ArrayList<>();
    private List<YNAUserInfo> filteredUsers = new ArrayList<>();
    private UserListAdapter adapter;

    private void setupViews() {
        // 初始化视图控件
        addUserButton = findViewTyped(R.id.btn_add_user);
        settingsButton = findViewTyped(R.id.iv_creater_setings);
        userListView = findViewTyped(R.id.lv_user);
        searchView = findViewTyped(R.id.searchView);
        rootLayout = findViewTyped(R.id.ll_parent);

        // Keeps the search field expanded and clears any earlier query, so a page that comes back
        // starts unfiltered.
        searchView.setIconified(false);
        searchView.setQuery("", false);
        // Focus is given to the root layout so the search field does not hold it when the page
        // appears.
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);
        rootLayout.requestFocus();

        // 初始化用户数据
        allUsers.clear();
        // filteredUsers is cleared in place rather than replaced, because the adapter is given
        // this same list object.
        filteredUsers.clear();

        // The creator id is passed as a String query parameter; allUsers is replaced by the
        // returned list.
        allUsers = DaoManager.getInstance().getUserInfoDao().queryWhere("WHERE CREATER_ID = ?", String.valueOf(ComApplication.getCreaterId()));
        filteredUsers.addAll(allUsers);

        // The adapter keeps a reference to filteredUsers, not a copy, so filterUsers only has to
        // change the list and notify.
        adapter = new UserListAdapter(this, filteredUsers);
        userListView.setAdapter(adapter);

        // 设置搜索监听
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterUsers(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterUsers(newText);
                return false;
            }

        });

        // 设置按钮点击事件
        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(CreaterSettingActivity.class);
            }
        });

        addUserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("toAction", "createUser");
                openActivityWithBundle(UserCreateAndEditActivity.class, bundle);
            }
        });

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes filteredUsers, the list the adapter shows, so it stays correct
                // while a search is active; flag 1 means read-only and any other value allows
                // editing.
                if (1 == filteredUsers.get(position).getFlag()) {
                    ComApplication.setEditMode("uneditable");
                } else {
                    ComApplication.setEditMode("editable");
                }
                ComApplication.setCurrentUserId(filteredUsers.get(position).getId());
                openActivityWithFlag(UserDetailActivity.class);
            }
        });

    }

    /**
     * 根据搜索关键词过滤用户列表
     */
    private void filterUsers(String searchText) {
        // Matching is a case-sensitive substring test; for example, "an" matches "Dan" but not
        // "ANNA". An empty or null query restores the full list.
        filteredUsers.clear();
        if (!TextUtils.isEmpty(searchText)) {
            for (YNAUserInfo user : allUsers) {
                if (user.getUsername().contains(searchText)) {
                    filteredUsers.add(user);
                }
            }
        } else {
            filteredUsers.addAll(allUsers);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ynaad_usered);

        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);
        TextView toolbarTitle = (TextView) findViewById(androidx.core.R.id.title);
        // The title is set on this view after the toolbar's own title is blanked.
        toolbarTitle.setText(R.string.label_user_management);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回ID管理页面
                openActivityWithExtra(IDmanagementActivity.class, "activity_flag", 3);
            }
        });

        applyStatusBarColor(R.color.white);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 返回ID管理页面
            openActivityWithExtra(IDmanagementActivity.class, "activity_flag", 3);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);// 不处理
        }
    }

    /**
     * Rebuilding the views here instead of in onCreate reloads the list each time the page becomes
     * visible again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupViews();
    }
}
