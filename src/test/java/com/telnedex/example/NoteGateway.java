/*
 * Serves /gateway with commands AddNote and ListNotes. GatewayTest's errors show that a command
 * selects the handler named procReq plus the command. Each handler writes the loosely typed
 * payload back to JSON and reads it as the target type.
 */
package com.telnedex.example;

import com.telnedex.common.Page;
import com.telnedex.common.gateway.Req;
import com.telnedex.common.gateway.RequestProcBase;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The gateway: req={"payload":{"cmd":"AddNote","text":...}} saves a note,
 * req={"payload":{"cmd":"ListNotes","index":1,"size":10}} answers a Page of notes.
 */
@Controller
@RequestMapping("/gateway")
public class NoteGateway extends RequestProcBase {

	@Autowired
	private NoteDao noteDao;

	public Note procReqAddNote(Req req) {
		// The round trip through the inherited gson turns the generic payload into a Note, whose
		// text the DAO then saves.
		return noteDao.save(gson.fromJson(gson.toJson(req.getPayload()), Note.class));
	}

	@SuppressWarnings("unchecked")
	public Page<Note> procReqListNotes(Req req) {
		// Page.class is a raw type, which is why the unchecked warning is suppressed.
		return noteDao.page(gson.fromJson(gson.toJson(req.getPayload()), Page.class));
	}
}
