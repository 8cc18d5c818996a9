package com.allebex.tempo_utility_II.sql;

import android.content.Context;

//  Database with the base rules, for reading what is already stored
public class BMDefaultDatabase extends BMDatabase {

    public BMDefaultDatabase(Context cxt) {
        super(cxt);
    }
}
