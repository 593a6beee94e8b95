/*
 * Builds the settings menu screen. onCreateView inflates the setting_intro layout, and
 * bindMenuViews looks up the menu buttons and sections, routes their clicks to one shared listener
 * and sets the installer, advanced and debug-mode buttons from flag files read through
 * StorageHelper. The shared listener matches the clicked view's id and starts the matching
 * activity with FLAG_ACTIVITY_NO_ANIMATION; the network and system-check entries first branch on
 * EcuDeviceInfo. The optional IEEE, meter and service-mode sections are refreshed from
 * onCreateAnimation when the fragment enters, guarded by menuRefreshed, which onPause and
 * non-matching animation calls clear. onAttach rejects any host that does not implement
 * OnFragmentInteractionListener.
 */
package com.elbetia.ecu_r;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;

import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.BasePackage.BaseFragment;
import com.elbetia.ecu_r.BasePackage.EcuDeviceInfo;
import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.EmaAccount.LoginAndCreater.EmaLoginActivity;
import com.elbetia.ecu_r.SettingPackage.IeeeInfoActivity;
import com.elbetia.ecu_r.SettingPackage.MeterMenuActivity;
import com.elbetia.ecu_r.SettingPackage.ServiceModeActivity;
import com.elbetia.ecu_r.SettingPackage.SystemCheckActivity;
import com.elbetia.ecu_r.SettingPackage.SystemCheckPlusActivity;

import java.io.IOException;

public class SettingFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set to true once an entering animation has refreshed the optional sections, and cleared by
     * onPause and by the else branch of onCreateAnimation, so the next entry refreshes them again.
     */
    private boolean menuRefreshed=false;

    /**
     * Button fields are null until bindMenuViews runs on an inflated view; every method that sets
     * their visibility depends on that order.
     */
    private Button idManagementButton;

    private Button dateTimeButton;
    private Button networkButton;
    private Button wlanStaButton;
    private Button wlanApButton;
    private Button languageButton;
    private Button helpButton;
    private Button installerButton;
    private Button advancedButton;
    private Button debugModeButton;
    private Button protection60Button;
    private Button emaLoginButton;
    private Button inverterSignalLevelButton;
    private Button systemCheckButton;
    private Button inverterShortAddressButton;//inverter short address
    private Button ieeeButton;//ieee
    private Button meterMenuButton;
    private Button serviceModeButton;
    private Button remoteControlButton;
    /**
     * Plain Views wrapping optional groups of the menu; refreshSectionVisibility always gives each
     * one the same visibility as its button.
     */
    private View meterMenuSection;
    private View ieeeSection;
    private View serviceModeSection;

    public SettingFragment() {
        // Required empty public constructor
    }


    /**
     * Each optional button is toggled together with its section view, so a section never shows
     * without its button. Must run only after bindMenuViews has filled these fields, or they are
     * still null.
     */
    private void refreshSectionVisibility(){
        // A substring match, so any grid standard string that contains "IEEE" anywhere shows the
        // IEEE entry. GONE rather than INVISIBLE makes hidden sections take no space in the
        // layout.
        if(ComApplication.getGridStandard().contains("IEEE")) {
            ieeeButton.setVisibility(View.VISIBLE);
            ieeeSection.setVisibility(View.VISIBLE);
        }else {
            ieeeButton.setVisibility(View.GONE);
            ieeeSection.setVisibility(View.GONE);
        }
        // The meter menu is offered only when EcuDeviceInfo reports new firmware, and this is
        // re-evaluated on each refresh.
        if(EcuDeviceInfo.isNewFirmware()) {
            meterMenuButton.setVisibility(View.VISIBLE);
            meterMenuSection.setVisibility(View.VISIBLE);
        }else {
            meterMenuButton.setVisibility(View.GONE);
            meterMenuSection.setVisibility(View.GONE);
        }
        // The service-mode entry appears only while EcuDeviceInfo.needsUpdate() is true.
        if(EcuDeviceInfo.needsUpdate()){
            serviceModeButton.setVisibility(View.VISIBLE);
            serviceModeSection.setVisibility(View.VISIBLE);
        }else{
            serviceModeButton.setVisibility(View.GONE);
            serviceModeSection.setVisibility(View.GONE);
        }
    }


    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void bindViews(View view) {

    }

    /**
     * Reads advancedflag.conf and shows the advanced button only when the returned text equals
     * exactly "1"; any other text, such as "0", hides it. On IOException the button keeps whatever
     * visibility it already had, so a missing file leaves the layout default.
     */
    public void updateAdvancedVisibility(){
        StorageHelper storageHelper=new StorageHelper();

        try {
            String ret= storageHelper.readFile(getActivity(),"advancedflag.conf");
            if(ret.equals("1")){
                advancedButton.setVisibility(View.VISIBLE);
            }else{
                advancedButton.setVisibility(View.GONE);
            }
        } catch (IOException e) {

        }


    }

    /**
     * Same rule as updateAdvancedVisibility, applied to debugmodeflag.conf and the debug-mode
     * button: exactly "1" shows it, other text hides it, and a read error changes nothing.
     */
    public void updateDebugModeVisibility(){
        StorageHelper storageHelper=new StorageHelper();

        try {
            String ret= storageHelper.readFile(getActivity(),"debugmodeflag.conf");
            if(ret.equals("1")){
                debugModeButton.setVisibility(View.VISIBLE);
            }else{
                debugModeButton.setVisibility(View.GONE);
            }
        } catch (IOException e) {

        }


    }

    /**
     * Same rule for installerflag.conf and the installer button; it must run after bindMenuViews
     * has set installerButton.
     */
    public void updateInstallerVisibility(){
        StorageHelper storageHelper=new StorageHelper();

        try {
            String ret= storageHelper.readFile(getActivity(),"installerflag.conf");
            if(ret.equals("1")){
                installerButton.setVisibility(View.VISIBLE);
            }else {
                installerButton.setVisibility(View.GONE);
            }
        } catch (IOException e) {

        }


    }

    /**
     * Fills every view field from the freshly inflated view, attaches the shared listener and then
     * applies the three flag files. It runs from onCreateView each time the view is built, so the
     * fields always refer to the newest view. The IEEE, meter and service-mode sections are not
     * set here; refreshSectionVisibility handles them from onCreateAnimation.
     */
    public void bindMenuViews(View view) {
        idManagementButton = (Button) view.findViewById(R.id.id_management_button);
        dateTimeButton = (Button) view.findViewById(R.id.date_time_button);
        networkButton = (Button) view.findViewById(R.id.network_button);
        wlanStaButton = (Button) view.findViewById(R.id.wlansta_button);
        wlanApButton=(Button) view.findViewById(R.id.wlanap_button);
        languageButton=(Button) view.findViewById(R.id.language_button);
        helpButton=(Button) view.findViewById(R.id.help_button);
        installerButton=(Button) view.findViewById(R.id.installer_button);
        advancedButton=(Button) view.findViewById(R.id.advanced_button);
        debugModeButton=(Button) view.findViewById(R.id.debugmode_button);
        protection60Button=(Button) view.findViewById(R.id.protection60_button);
        emaLoginButton = (Button) view.findViewById(R.id.emalogin_button);
        inverterSignalLevelButton = (Button) view.findViewById(R.id.inverter_signal_level_button);
        systemCheckButton = (Button) view.findViewById(R.id.system_check_button);
        inverterShortAddressButton = (Button) view.findViewById(R.id.inverter_short_address);//inverter short address
        ieeeButton = (Button) view.findViewById(R.id.ieee_info_button);
        meterMenuButton = (Button) view.findViewById(R.id.meter_menu_button);
        meterMenuSection = view.findViewById(R.id.meter_settings_section);
        ieeeSection = view.findViewById(R.id.ieee_section);

        serviceModeButton=(Button) view.findViewById(R.id.servicemode_button);
        remoteControlButton=(Button) view.findViewById(R.id.remote_control_btn);
        serviceModeSection = view.findViewById(R.id.servicemode_section);

        // All buttons share one listener, which tells them apart by view id.
        idManagementButton.setOnClickListener(menuClickListener);
        dateTimeButton.setOnClickListener(menuClickListener);
        networkButton.setOnClickListener(menuClickListener);
        wlanStaButton.setOnClickListener(menuClickListener);
        wlanApButton.setOnClickListener(menuClickListener);
        languageButton.setOnClickListener(menuClickListener);
        helpButton.setOnClickListener(menuClickListener);
        installerButton.setOnClickListener(menuClickListener);
        advancedButton.setOnClickListener(menuClickListener);
        debugModeButton.setOnClickListener(menuClickListener);
        protection60Button.setOnClickListener(menuClickListener);
        emaLoginButton.setOnClickListener(menuClickListener);
        inverterSignalLevelButton.setOnClickListener(menuClickListener);
        systemCheckButton.setOnClickListener(menuClickListener);
        inverterShortAddressButton.setOnClickListener(menuClickListener);//inverter short address
        ieeeButton.setOnClickListener(menuClickListener);
        meterMenuButton.setOnClickListener(menuClickListener);

        serviceModeButton.setOnClickListener(menuClickListener);
        remoteControlButton.setOnClickListener(menuClickListener);
        // The flag files are read again on every view creation, so a changed flag file takes
        // effect the next time the menu is built.
        updateInstallerVisibility();
        updateAdvancedVisibility();
        updateDebugModeVisibility();

    }

    /**
     * Declares no methods; it serves only as the type that onAttach checks the host against.
     */
    public interface OnFragmentInteractionListener {



    }



    /**
     * A single if/else chain on v.getId(). Each branch builds an explicit Intent and calls
     * setFlags, which replaces any earlier flags with FLAG_ACTIVITY_NO_ANIMATION alone. An id that
     * matches no branch does nothing.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_management_button) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), IDmanagementActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // This is the only branch that adds an extra to its intent: activity_flag with the
                // value 1.
                intent.putExtra("activity_flag",1);

                startActivity(intent);
            }
            else if(v.getId() == R.id.date_time_button) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DateTimeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
          else if(v.getId() == R.id.network_button) {
                if(7 == EcuDeviceInfo.getEcuType()){
                    // ECU type 7: show a notice instead of opening the network settings
                    AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
                    // The notice cannot be cancelled, so the OK button is the only way to close
                    // it, and the null click listener means OK just closes the dialog.
                    builder.setMessage(R.string.hardware_update);
                    builder.setCancelable(false);
                    builder.setPositiveButton(getContext().getResources().getString(R.string.Ok_uppercase), null);
                    builder.create().show();}
                else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NetWorkActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);}
            }
            else if(v.getId() == R.id.wlansta_button) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WLANSTAActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(v.getId() == R.id.wlanap_button) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WLANAPActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(v.getId() == R.id.language_button) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LanguageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(v.getId() == R.id.help_button) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HelpActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(v.getId() == R.id.installer_button) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), InstallerTable.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(v.getId() == R.id.advanced_button) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AdvancedTable.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(v.getId() == R.id.debugmode_button) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DebugModeTable.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

            else if(v.getId() == R.id.protection60_button) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), Protection60Activity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(v.getId() == R.id.emalogin_button) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EmaLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(v.getId() == R.id.inverter_signal_level_button) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), InverterSignalLevel.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(v.getId() == R.id.system_check_button) {
                // The choice is made at click time, so the Plus activity opens when
                // isRecentFirmware() is true at that moment, and the plain system check opens
                // otherwise.
                if (EcuDeviceInfo.isRecentFirmware()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SystemCheckPlusActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SystemCheckActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }

            }
            //inverter short address
            else if(v.getId() == R.id.inverter_short_address){
                Intent intent = new Intent();
                intent.setClass(getActivity(), InverterShortAddress.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            //inverter short address end
            else if(v.getId() == R.id.ieee_info_button){
                Intent intent = new Intent();
                intent.setClass(getActivity(), IeeeInfoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(v.getId() == R.id.meter_menu_button){
                Intent intent = new Intent();
                intent.setClass(getActivity(), MeterMenuActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(v.getId() == R.id.servicemode_button){
                Intent intent = new Intent();
                intent.setClass(getActivity(), ServiceModeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            else if(v.getId()==R.id.remote_control_btn){
                Intent intent = new Intent();
                intent.setClass(getActivity(), RemoteControl.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }
    };

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // refresh the optional sections once each time the fragment enters
        if(enter && !menuRefreshed){
            menuRefreshed=true;
        refreshSectionVisibility();
        }
        else
        {
            // Also reached for exit animations (enter false), so leaving the fragment clears the
            // flag.
            menuRefreshed=false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.setting_intro, container, false);

        // bindMenuViews must run before the view is returned, because refreshSectionVisibility
        // later dereferences the fields it sets.
        bindMenuViews(view);
        return view;


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener interface throws a
        // RuntimeException, so the fragment cannot be used in such an activity.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        // Clearing the flag here makes the optional sections refresh on the next entering
        // animation after the user returns.
        menuRefreshed=false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
