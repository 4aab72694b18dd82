package com.raltator.jobnowchina.ui.activity.job;

import com.raltator.jobnowchina.ui.activity.Home.CustomerTagActivity;

/**
 * Adds a tag of the user's own to a job form's tag grid (TagView's add button). Extra "type" is
 * the kind of tag (0: an identity requirement); the result is RESULT_OK with the new Tag under
 * "tag", isCustom true, exactly as CustomerTagActivity returns it.
 */
public class AddTagActivity extends CustomerTagActivity {
}
