/*
 * Builds the parameter list for each server call and sends it through
 * WSConexionManager.conexionWS. When the transport succeeds, the raw answer is replaced by one
 * parsed from the server's JSON envelope: success (1 means true), sms and answerdata. A transport
 * failure is returned unchanged, with its connection error message.
 */
package com.pelletra.util.ws;

import com.pelletra.util.InfoApp;
import com.pelletra.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WSManager {
	/**
	 * Fields missing from the envelope keep WSAnswer's defaults. A field of the wrong type stops
	 * parsing at that point, and the partly filled answer is returned.
	 */
	private static WSAnswer processAnswer(JSONObject answer) {
		WSAnswer respWS = new WSAnswer();

		try {
			if (answer.has("success")) {
				int success = answer.getInt("success");
				respWS.setSuccess((success == 1) ? true : false);
			}

			if (answer.has("sms")) {
				respWS.setSms(answer.getString("sms"));
			}

			if (answer.has("answerdata")) {
				respWS.setDataAnswer(answer.getJSONObject("answerdata"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return respWS;
	}

	public static WSAnswer getPlayers() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("lang", Util.getLanguage()));
		// Empty when no sync has been recorded, and sent as last_update anyway.
		String last_update = InfoApp.myDB.getLastUpdateDB("getPlayers");

		nameValuePairs.add(new BasicNameValuePair("last_update", last_update));

		WSAnswer answer = WSConexionManager.conexionWS("getPlayers", nameValuePairs);
		if(answer.getSuccess()){
			answer = processAnswer(answer.getDataAnswer());
		}
		return answer;
	}

	public static WSAnswer regUser(String idDevice) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("idDispositivo", idDevice));
		// The operating system value is always "Android".
		nameValuePairs.add(new BasicNameValuePair("sistOperativo", "Android"));
		nameValuePairs.add(new BasicNameValuePair("idioma", Util.getLanguage()));
		
		WSAnswer respuesta = WSConexionManager.conexionWS("regUser", nameValuePairs);
		if(respuesta.getSuccess()){
			respuesta = processAnswer(respuesta.getDataAnswer());
        }
		return respuesta;
	}

	public static WSAnswer regPush(String regid) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// Reads the profile id from InfoApp.myProfile; the service called is setCodPushUsuario.
		nameValuePairs.add(new BasicNameValuePair("idPerfil", InfoApp.myProfile.getIdProfile()+""));
		nameValuePairs.add(new BasicNameValuePair("idPush", regid));

		WSAnswer respuesta = WSConexionManager.conexionWS("setCodPushUsuario", nameValuePairs);
		if(respuesta.getSuccess()){
			respuesta = processAnswer(respuesta.getDataAnswer());
        }
		return respuesta;
	}

}
