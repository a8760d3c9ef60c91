/*
 * Holds one host's configuration record as twenty-six mutable fields, each with a plain getter and
 * setter, and prints every field in toString for logging. Nothing is computed, checked or shared
 * between fields: a setter stores exactly what it receives and the matching getter returns it
 * unchanged. A new instance has null strings and zero numbers until callers fill it, so a reader
 * cannot tell an unset id from a real 0. Each accessor pair follows its field's name exactly,
 * underscores included.
 */
package com.yy.ent.client.s2s.core.env;

public class ConfigHost {

    /**
     * String fields start as null; no setter checks for null, blanks or format, so any value
     * passed in is stored as it is.
     */
    private String dnips;
    /**
     * Numeric fields start at 0 until set. The int fields are area_id, city_id, vm_type,
     * server_level, status, server_type, pri_group_id and group_id; the long fields are flock_id,
     * server_id, idc_id, room_id and sec_group_id. The int setters therefore cannot take a value
     * above Integer.MAX_VALUE without a cast by the caller.
     */
    private int area_id;
    /**
     * vid is held as a String, but toString prints it without the single quotes used for the other
     * String fields, so a vid of 123 shows as vid=123.
     */
    private String vid;
    private int city_id;
    private String ip_isp_list;
    private String guid;
    private long flock_id;
    private long server_id;
    private int vm_type;
    private int server_level;
    private long idc_id;
    private String serviceName;
    private long room_id;
    private String sysopResponsibleAdmin_dw;
    private String responsibleAdmin;
    private int status;
    private int server_type;
    private String buss_name;
    private long sec_group_id;
    private String sysopResponsibleAdmin;
    private String responsibleAdmin_dw;
    private String room;
    private int pri_group_id;
    private String dept;
    private int group_id;
    private String server_type_name;

    public String getDnips() {
        return dnips;
    }

    public void setDnips(String dnips) {
        this.dnips = dnips;
    }

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getIp_isp_list() {
        return ip_isp_list;
    }

    public void setIp_isp_list(String ip_isp_list) {
        this.ip_isp_list = ip_isp_list;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getFlock_id() {
        return flock_id;
    }

    public void setFlock_id(long flock_id) {
        this.flock_id = flock_id;
    }

    public long getServer_id() {
        return server_id;
    }

    public void setServer_id(long server_id) {
        this.server_id = server_id;
    }

    public int getVm_type() {
        return vm_type;
    }

    public void setVm_type(int vm_type) {
        this.vm_type = vm_type;
    }

    public int getServer_level() {
        return server_level;
    }

    public void setServer_level(int server_level) {
        this.server_level = server_level;
    }

    public long getIdc_id() {
        return idc_id;
    }

    public void setIdc_id(long idc_id) {
        this.idc_id = idc_id;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public String getSysopResponsibleAdmin_dw() {
        return sysopResponsibleAdmin_dw;
    }

    public void setSysopResponsibleAdmin_dw(String sysopResponsibleAdmin_dw) {
        this.sysopResponsibleAdmin_dw = sysopResponsibleAdmin_dw;
    }

    public String getResponsibleAdmin() {
        return responsibleAdmin;
    }

    public void setResponsibleAdmin(String responsibleAdmin) {
        this.responsibleAdmin = responsibleAdmin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getServer_type() {
        return server_type;
    }

    public void setServer_type(int server_type) {
        this.server_type = server_type;
    }

    public String getBuss_name() {
        return buss_name;
    }

    public void setBuss_name(String buss_name) {
        this.buss_name = buss_name;
    }

    public long getSec_group_id() {
        return sec_group_id;
    }

    public void setSec_group_id(long sec_group_id) {
        this.sec_group_id = sec_group_id;
    }

    public String getSysopResponsibleAdmin() {
        return sysopResponsibleAdmin;
    }

    public void setSysopResponsibleAdmin(String sysopResponsibleAdmin) {
        this.sysopResponsibleAdmin = sysopResponsibleAdmin;
    }

    public String getResponsibleAdmin_dw() {
        return responsibleAdmin_dw;
    }

    public void setResponsibleAdmin_dw(String responsibleAdmin_dw) {
        this.responsibleAdmin_dw = responsibleAdmin_dw;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public int getPri_group_id() {
        return pri_group_id;
    }

    public void setPri_group_id(int pri_group_id) {
        this.pri_group_id = pri_group_id;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getServer_type_name() {
        return server_type_name;
    }

    public void setServer_type_name(String server_type_name) {
        this.server_type_name = server_type_name;
    }

    @Override
    public String toString() {
        // Lists all twenty-six fields on one line in the order they are appended here, after the
        // literal prefix shown, so reordering the appends reorders the output.
        final StringBuilder sb = new StringBuilder("ConfigLocalHost{");
        // Quoted String fields print a null as 'null', so dnips set to "a b" gives dnips='a b' and
        // an unset dnips gives dnips='null'.
        sb.append("dnips='").append(dnips).append('\'');
        sb.append(", area_id=").append(area_id);
        sb.append(", vid=").append(vid);
        sb.append(", city_id=").append(city_id);
        sb.append(", ip_isp_list='").append(ip_isp_list).append('\'');
        sb.append(", guid='").append(guid).append('\'');
        sb.append(", flock_id=").append(flock_id);
        sb.append(", server_id=").append(server_id);
        sb.append(", vm_type=").append(vm_type);
        sb.append(", server_level=").append(server_level);
        sb.append(", idc_id=").append(idc_id);
        sb.append(", serviceName='").append(serviceName).append('\'');
        sb.append(", room_id=").append(room_id);
        sb.append(", sysopResponsibleAdmin_dw='").append(sysopResponsibleAdmin_dw).append('\'');
        sb.append(", responsibleAdmin='").append(responsibleAdmin).append('\'');
        sb.append(", status=").append(status);
        sb.append(", server_type=").append(server_type);
        sb.append(", buss_name='").append(buss_name).append('\'');
        sb.append(", sec_group_id=").append(sec_group_id);
        sb.append(", sysopResponsibleAdmin='").append(sysopResponsibleAdmin).append('\'');
        sb.append(", responsibleAdmin_dw='").append(responsibleAdmin_dw).append('\'');
        sb.append(", room='").append(room).append('\'');
        sb.append(", pri_group_id=").append(pri_group_id);
        sb.append(", dept='").append(dept).append('\'');
        sb.append(", group_id=").append(group_id);
        sb.append(", server_type_name='").append(server_type_name).append('\'');
        // StringBuilder grows as needed, so long field values appear in full and are not cut.
        sb.append('}');
        return sb.toString();
    }
}
