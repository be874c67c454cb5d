/*
 * Holds only a nested type, one entry per invitation.
 */
package com.dalrelin.paxapp.bean;

/** Invitation records. */
public class VisitHistoryBean {
    public static class InvitationRecordsEntity {
        public String createDate;
        public String reward;
        public String inviteePhone;
    }
}
