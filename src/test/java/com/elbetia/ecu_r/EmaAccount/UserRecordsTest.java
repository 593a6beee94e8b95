/*
 * Runs the user list, user form and user detail screens for a logged-in installer, whose creater
 * row and id, together with an editable mode, are set as static application state before each
 * test. A "toAction" extra opens the form in create or edit mode, and edit mode loads the
 * application's current user. The tests check which users the list shows and filters, how the form
 * fills the country and state, the order of the validation messages, that user names are unique,
 * and that a user with flag 1 in uneditable mode cannot be changed.
 */
package com.elbetia.ecu_r.EmaAccount;

import static com.elbetia.ecu_r.EmaAccount.AccountScreens.clickDialogButton;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.dialogMessage;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.LoginAndCreater.UserListActivity;
import com.elbetia.ecu_r.EmaAccount.User.UserCreateAndEditActivity;
import com.elbetia.ecu_r.EmaAccount.User.UserDetailActivity;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNACreaterInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAUserInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao.DaoManager;
import com.elbetia.ecu_r.IDmanagementActivity;
import com.elbetia.ecu_r.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** An installer's end-user records, created, edited and deleted through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class UserRecordsTest {

    private final DaoManager daos = DaoManager.getInstance();

    @Before
    public void installerLoggedIn() {
        AccountScreens.clearAccountTables();
        YNACreaterInfo creater = new YNACreaterInfo();
        creater.setCreatername("installer");
        creater.setCountry("2/德国/Germany");
        // New users are saved under this creater id, and the list shows only users whose creater
        // id matches it.
        ComApplication.setCreaterId(daos.getCreaterInfoDao().save(creater));
        ComApplication.setEditMode("editable");
    }

    @After
    public void clear() {
        AccountScreens.clearAccountTables();
    }

    /**
     * The action is "createUser" or "editUser". Each form is returned only after its state field
     * is filled, so later assertions never race the state load.
     */
    private UserCreateAndEditActivity openForm(String action) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCreateAndEditActivity.class).putExtra("toAction", action);
        final UserCreateAndEditActivity form = Robolectric.buildActivity(UserCreateAndEditActivity.class, intent).setup().get();
        // the states of the installer's country load on a worker thread
        waitFor(() -> "Berlin".equals(((TextView) form.findViewById(R.id.tv_states)).getText().toString()));
        return form;
    }

    /**
     * Setting the text directly fills the field without simulating key presses.
     */
    private static void type(UserCreateAndEditActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private List<YNAUserInfo> usersNamed(String name) {
        return daos.getUserInfoDao().queryWhere("WHERE USERNAME = ?", name);
    }

    /**
     * Saves a user straight through the DAO, without the form, and returns its row id. The city is
     * always Berlin, so a test can later see whether a save touched this row.
     */
    private long saveUser(String name, Long createrId, int flag) {
        YNAUserInfo user = new YNAUserInfo();
        user.setUsername(name);
        user.setCity("Berlin");
        user.setFlag(flag);
        user.setCreaterId(createrId);
        return daos.getUserInfoDao().save(user);
    }

    @Test
    public void theListShowsThisInstallersUsersFindsThemByNameAndOpensOne() throws Exception {
        saveUser("alice", ComApplication.getCreaterId(), 0);
        long albert = saveUser("albert", ComApplication.getCreaterId(), 1);
        // This user belongs to a different creater id, so the list shows 2 users and not 3.
        saveUser("zoe", ComApplication.getCreaterId() + 1, 0);

        UserListActivity list = Robolectric.buildActivity(UserListActivity.class).setup().get();
        ListView users = list.findViewById(R.id.lv_user);
        assertEquals(2, users.getCount());
        ((SearchView) list.findViewById(R.id.searchView)).setQuery("alb", false);
        assertEquals(1, users.getCount());
        // Position 0 is counted in the filtered list, so the click opens albert.
        users.performItemClick(null, 0, 0);
        assertEquals(albert, (long) ComApplication.getCurrentUserId());
        // albert was saved with flag 1, and opening him sets uneditable mode.
        assertEquals("uneditable", ComApplication.getEditMode());
        assertEquals(UserDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        list.findViewById(R.id.btn_add_user).performClick();
        // The add button opens the form in create mode.
        assertEquals("createUser", shadowOf(list).getNextStartedActivity().getStringExtra("toAction"));
        // back leaves the account area for ID management
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(IDmanagementActivity.class.getName(), back.getComponent().getClassName());
        // Leaving the user list by back sends flag 3, while the login screen opened after logout
        // sends 2.
        assertEquals(3, back.getIntExtra("activity_flag", 0));
    }

    @Test
    public void createEditAndDeleteAUser() throws Exception {
        UserCreateAndEditActivity form = openForm("createUser");
        // The region shows the country name taken from the creater's country string.
        assertEquals("Germany", ((TextView) form.findViewById(R.id.et_region)).getText().toString());
        type(form, R.id.et_user, "alice");
        type(form, R.id.et_password, "secret12");
        type(form, R.id.et_truename, "Alice Meyer");
        type(form, R.id.et_email2, "alice@example.com");
        type(form, R.id.et_city, "Berlin");
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());
        YNAUserInfo alice = usersNamed("alice").get(0);
        // The state code and state come from the default state that the form loaded, Berlin with
        // code 201. The country is stored as "2", the first part of the creater's country string.
        assertEquals("201", alice.getStatecode());
        assertEquals("Berlin", alice.getStates());
        assertEquals("2", alice.getCountry());
        assertEquals(ComApplication.getCreaterId(), alice.getCreaterId());

        // edit: the form comes back filled, and saving changes the same record
        ComApplication.setCurrentUserId(alice.getId());
        form = openForm("editUser");
        assertEquals("alice@example.com", ((EditText) form.findViewById(R.id.et_email2)).getText().toString());
        type(form, R.id.et_city, "Potsdam");
        form.findViewById(R.id.save).performClick();
        assertEquals("Potsdam", daos.getUserInfoDao().findByKey(alice.getId()).getCity());
        // Saving in edit mode updates the same row and never adds a second one.
        assertEquals(1, usersNamed("alice").size());

        // delete from the user's detail screen, after confirming
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        assertEquals("alice", ((TextView) detail.findViewById(R.id.text_username_value)).getText().toString());
        detail.findViewById(R.id.button_delete).performClick();
        // Deleting a user asks for confirmation first, and only the positive button removes the
        // row and closes the screen.
        assertEquals(detail.getString(R.string.error_message_delete), dialogMessage());
        clickDialogButton(R.id.positive);
        assertTrue(detail.isFinishing());
        assertEquals(0, usersNamed("alice").size());
    }

    @Test
    public void aMissingNameWithNoEmailAsksForTheFieldsNotForAValidEmail() throws Exception {
        UserCreateAndEditActivity form = openForm("createUser");
        form.findViewById(R.id.save).performClick();
        // An empty form gets the general empty-field message.
        assertEquals(form.getString(R.string.some_field_empty), dialogMessage());

        type(form, R.id.et_user, "bob");
        type(form, R.id.et_email2, "bob@");
        form.findViewById(R.id.save).performClick();
        // With a name and a malformed email, the email message is shown even though the password
        // and other fields are still empty.
        assertEquals(form.getString(R.string.email_invalid), dialogMessage());
        assertFalse(form.isFinishing());
        assertEquals(0, usersNamed("bob").size());
    }

    @Test
    public void aNewUserMayNotTakeAnExistingName() throws Exception {
        YNAUserInfo carol = new YNAUserInfo();
        carol.setUsername("carol");
        // carol is saved with no creater id, yet her name is still refused below, so the name
        // check covers all users and not just this installer's.
        daos.getUserInfoDao().save(carol);

        UserCreateAndEditActivity form = openForm("createUser");
        type(form, R.id.et_user, "carol");
        form.findViewById(R.id.save).performClick();
        assertEquals(form.getString(R.string.user_exists), dialogMessage());
        assertEquals(1, usersNamed("carol").size());
    }

    @Test
    public void anEditedNameRenamesThatUserButMayNotTakeAnothersName() throws Exception {
        long carol = saveUser("carol", ComApplication.getCreaterId(), 0);
        long alice = saveUser("alice", ComApplication.getCreaterId(), 0);
        ComApplication.setCurrentUserId(alice);
        UserCreateAndEditActivity form = openForm("editUser");
        type(form, R.id.et_user, "carol");
        type(form, R.id.et_city, "Potsdam");
        form.findViewById(R.id.save).performClick();
        // Renaming to another user's name is refused, and carol's row keeps its city.
        assertEquals(form.getString(R.string.user_exists), dialogMessage());
        assertEquals("Berlin", daos.getUserInfoDao().findByKey(carol).getCity());

        // The form keeps the Potsdam typed earlier, so saving under a free name applies both the
        // new name and the city.
        type(form, R.id.et_user, "alicia");
        form.findViewById(R.id.save).performClick();
        assertEquals("alicia", daos.getUserInfoDao().findByKey(alice).getUsername());
        assertEquals("Potsdam", daos.getUserInfoDao().findByKey(alice).getCity());
        // Still exactly two users, so the rename created no new row.
        assertEquals(2, daos.getUserInfoDao().findAll().size());
    }

    @Test
    public void anUploadedUserCanNeitherBeEditedNorDeleted() throws Exception {
        YNAUserInfo dave = new YNAUserInfo();
        dave.setUsername("dave");
        dave.setFlag(1);
        ComApplication.setCurrentUserId(daos.getUserInfoDao().save(dave));
        // Uneditable mode, together with flag 1, makes the screens hide or disable every change.
        ComApplication.setEditMode("uneditable");

        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.button_delete).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.button_upload).getVisibility());
        // Delete and upload are hidden, and adding an ECU is disabled.
        assertFalse(detail.findViewById(R.id.button_add_ecu).isEnabled());

        UserCreateAndEditActivity form = openForm("editUser");
        // In edit mode the form hides save and disables the name field.
        assertEquals(View.GONE, form.findViewById(R.id.save).getVisibility());
        assertFalse(form.findViewById(R.id.et_user).isEnabled());
    }
}
