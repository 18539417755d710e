/*
 * Shares a post through whatever app accepts a plain-text ACTION_SEND intent. On click it sends
 * the stored subject and the HTML held in emailText, rendered to styled text. Two private builders
 * compose HTML bodies from the post fields, one with a description section and one without.
 */
package com.mitatra.sharelisteners;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.mitatra.utils.AppConstants;

public class EmailShareListener implements View.OnClickListener,AppConstants {
    private Context context;
    private String emailText;
    private String subject;
    private String desc;
    private String link;
    private String postedDate;
    private String postedBy;
    private String postType;
    private String heading;


    /**
     * Only the context is set here; the text fields keep their default null.
     */
    public EmailShareListener(Context context) {
        this.context = context;
    }


    @Override
    public void onClick(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the markup into styled text, so tags like <b> become formatting
        // rather than literal characters in the shared message.
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailText));
        // startActivity throws ActivityNotFoundException when no installed app handles a
        // text/plain send intent.
        context.startActivity(sendIntent);
    }

    private String getEmailTextForArticle() {
        String emailText = "<body><b>" + heading + "<br>..............................</b><br><br><b><font color='blue'>Link to Qday thread" + "</font></b>"
                + "<br><a href='" + link + "'>" + link + "</a><br><br><b><font color='green'>Posted Date :</font></b>"
                + "<br>" + postedDate + "<br><br><b><font color='green'>Posted By :</font></b>"
                + "<br>" + postedBy + "<br><br><b><font color='green'>Post type :</font></b>"
                + "<br>" + postType + "</body>";
        return emailText;

    }

    /**
     * Same layout as the article body plus a Description section between Posted By and Post type;
     * any null field is concatenated as the text "null".
     */
    private String getEmaillTextForA_V_P_Q() {
        String emailText = "<body><b>" + heading + "<br>..............................</b><br><br><b><font color='blue'>Link to Qday thread" + "</font></b>"
                + "<br><a href='" + link + "'>" + link + "</a><br><br><b><font color='green'>Posted Date :</font></b>"
                + "<br>" + postedDate + "<br><br><b><font color='green'>Posted By :</font></b>"
                + "<br>" + postedBy + "<br><br><b><font color='green'>Description :</font></b>"
                + "<br>" + desc + "<br><br><b><font color='green'>Post type :</font></b>"
                + "<br>" + postType + "</body>";
        return emailText;

    }
}
