/*
 * An AppCompatActivity subclass that adds no members of its own.
 */
package com.elbetia.ecu_r;

import androidx.appcompat.app.AppCompatActivity;

public class TimePickerDialog extends AppCompatActivity {
}
