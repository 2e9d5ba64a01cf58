/*
 * Turns a deep link into a ModuleDeepLink and reports the outcome through the DeepLinkObservable
 * callbacks. getDeepLink picks one of two parsers. A path string such as "goals/me" is matched
 * against fixed patterns, while a parameter map plus anchor is wrapped directly. Parse failures
 * and validation failures both end in onError, and onSuccess fires only after validate passes.
 */
package com.fennenor.app.components.deepLinks.factories;

import android.app.Activity;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkException;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkNotFoundException;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkObjectNotFoundException;
import com.fennenor.app.components.deepLinks.model.DeepLink;
import com.fennenor.app.components.deepLinks.model.DeepLinkObservable;
import com.fennenor.app.components.deepLinks.model.ModuleDeepLink;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.util.PopupMessage;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkFactory{

    public DeepLinkFactory(){
    }

    /**
     * Shows the generic server_error text whatever the exception type.
     */
    public void showErrorPopup(Activity activity,DeepLinkException exception){
        PopupMessage.showErrorDialog(activity, activity.getString(R.string.server_error));
    }

    public void getDeepLink(DeepLinkObservable<DeepLink> deepLinkObservable) {
        DeepLink deepLink;
        try {
                // An empty link means the observable was built with parameters and an anchor, so
                // the map parser is used.
                if(deepLinkObservable.getLink().isEmpty()){
                    deepLink = parseLink(deepLinkObservable.getParameters().get(),deepLinkObservable.getAnchor());
                }else{
                    deepLink = parseLink(deepLinkObservable.getLink().get());
                }
        } catch (DeepLinkNotFoundException e) {
            deepLinkObservable.onError(e);
            return;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e){
            deepLinkObservable.onError(new DeepLinkObjectNotFoundException());
            return;
        }

        // Validation runs only after a successful parse, and any failure goes to onError and ends
        // the call.
        try {
            deepLink.validate();
        } catch (DeepLinkException e) {
            deepLinkObservable.onError(e);
            return;
        }
        deepLinkObservable.onSuccess(deepLink);
    }

    /**
     * Each matching pattern adds a routing entry and sometimes a flag. The routing value becomes
     * the module, and the other entries become route parameters, marked as an external link.
     * DeepLinkNotFoundException is thrown only when no pattern matched and the map is still empty.
     */
    private DeepLink parseLink(String link) throws DeepLinkNotFoundException {
        Map<String, String> parameters = new HashMap<>();
        if(link.equals("innovation/home")) parameters.put("routing", "innovation");

        if(link.equals("recognition/others")) {parameters.put("routing", "recognition");parameters.put("openusersearch", "1");;}

        if(link.equals("goals/me")) {parameters.put("routing", "goals");parameters.put("openmygoalslist", "1");};
        if(link.equals("goals/others")) {parameters.put("routing", "goals");parameters.put("openusersearch", "1");};

        // The exact match opens the catalogue. A longer path takes its third segment as the
        // category id, so "learn/catalogue/42" gives opencategorywithid=42.
        if(link.equals("learn/catalogue")) {parameters.put("routing", "learn");parameters.put("opencatalogue", "1");}
        else if(link.startsWith("learn/catalogue/")) {
            String[] split = link.split("/");
            parameters.put("routing", "learn");parameters.put("opencategorywithid",split[2]);
        }

        // The fourth segment goes into the key and the third is the id, so "learn/quiz/7/x" gives
        // playxwithid=7.
        if(link.startsWith("learn/quiz")) {
            String[] split = link.split("/");
            parameters.put("routing", "learn");parameters.put("play"+split[3]+"withid",split[2]);
        }

        if(link.startsWith("contribute/home")) { parameters.put("routing", "contribute");}
        if(link.startsWith("lean/home")) { parameters.put("routing", "lean");}
        if(link.startsWith("hotornot/home")) { parameters.put("routing", "hotornot");}
        if(link.startsWith("exchange/home")) { parameters.put("routing", "exchange");}
        if(link.startsWith("evaluation/home")) { parameters.put("routing", "evaluation");}
        if(link.startsWith("competitions/home")) { parameters.put("routing", "competitions");}

        if(link.startsWith("boardgame/home")) { parameters.put("routing", "board_games");}

        if (parameters.size() > 0) return new ModuleDeepLink(new Route(parameters.remove("routing"), parameters).setExternalLink(true));
        throw new DeepLinkNotFoundException();
        
    }

    /**
     * Removes routing from the caller's map, so the map passed in is changed and then becomes the
     * route's parameters. If any entry remains, setExternalLink replaces the given anchor, so the
     * anchor survives only when no other entries are left.
     */
    private DeepLink parseLink(Map<String, String> content,String anchor) throws DeepLinkNotFoundException {
        Route route = new Route(content.remove("routing"), content);
        if (anchor != null) route.setAnchor(anchor);
        if (content.size() > 0) route.setExternalLink(true);

        return new ModuleDeepLink(route);
    }
}
