package com.allavik.db;

/**
 * An exhibitor's appointment record (YuyueJiluActivity, JiluAdapter): the same fields as a request in Message.
 */
public class JiluDTO extends MessageDTO {
}
