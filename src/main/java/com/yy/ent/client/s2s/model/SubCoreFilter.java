package com.yy.ent.client.s2s.model;

import com.yy.ent.client.s2s.utilites.RegexUtils;

import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Sub core filter.
 */
public class SubCoreFilter {
    private static Logger log = LoggerFactory.getLogger(SubCoreFilter.class);
    /**
     * The Interested name.
     */
    private String interestedName;
    /**
     * The Interested group.
     */
    private int interestedGroup;
    /**
     * The S 2 s type.
     */
    private int s2sType;

    /**
     * Instantiates a new Sub core filter.
     */
    public SubCoreFilter() {
    }

    /**
     * Instantiates a new Sub core filter.
     *
     * @param interestedName  the interested name
     */
    public SubCoreFilter(String interestedName) {
        this.interestedName = interestedName;
    }

    /**
     * Instantiates a new Sub core filter.
     *
     * @param interestedName  the interested name
     * @param interestedGroup the interested group
     */
    public SubCoreFilter(String interestedName, int interestedGroup) {
        this.interestedGroup = interestedGroup;
        this.interestedName = interestedName;
    }

    /**
     * Instantiates a new Sub core filter.
     *
     * @param interestedName  the interested name
     * @param interestedGroup the interested group
     * @param s2sType         the s 2 s type
     */
    public SubCoreFilter(String interestedName, int interestedGroup, int s2sType) {
        this.interestedGroup = interestedGroup;
        this.interestedName = interestedName;
        this.s2sType = s2sType;
    }

    /**
     * Gets interested name.
     *
     * @return the interested name
     */
    public String getInterestedName() {
        return interestedName;
    }

    /**
     * Sets interested name.
     *
     * @param interestedName the interested name
     */
    public void setInterestedName(String interestedName) {
        this.interestedName = interestedName;
    }

    /**
     * Gets interested group.
     *
     * @return the interested group
     */
    public int getInterestedGroup() {
        return interestedGroup;
    }

    /**
     * Sets interested group.
     *
     * @param interestedGroup the interested group
     */
    public void setInterestedGroup(int interestedGroup) {
        this.interestedGroup = interestedGroup;
    }

    /**
     * Gets s 2 s type.
     *
     * @return the s 2 s type
     */
    public int getS2sType() {
        return s2sType;
    }

    /**
     * Sets s 2 s type.
     *
     * @param s2sType the s 2 s type
     */
    public void setS2sType(int s2sType) {
        this.s2sType = s2sType;
    }

    /**
     * To condition string.
     *
     * @param filters the filters
     * @return the string
     */
    public static String toCondition(Set<SubCoreFilter> filters) {
        // A null or empty set throws NullPointerException. Every other invalid input returns null
        // instead.
        if (CollectionUtils.isEmpty(filters)) {
            throw new NullPointerException("filters could not be empty");
        }
        StringBuilder tmpCond = new StringBuilder();
        for (SubCoreFilter filter : filters) {
            StringBuilder tmp = new StringBuilder();
            // Called once per filter, so each filter is logged every time a condition is built.
            log.info("toCondition,filter:{}", filter);
            if (StringUtils.isNotBlank(filter.getInterestedName())) {
                int size = filter.getInterestedName().length();
                boolean like = false;
                // Only a trailing % turns the clause into a LIKE. For example, "abc%" gives name
                // like 'abc%'. Since blank names are skipped, size can drop to 0 only when the
                // name is exactly "%".
                if (filter.getInterestedName().lastIndexOf('%') == (size - 1)) {
                    like = true;
                    size--;
                }
                if (size == 0) {
                    log.error("toCondition,invalid filter name:{}", filter.getInterestedName());
                    // One bad filter makes the whole result null, so callers must check for null.
                    return null;
                }
                // The name is spliced between quotes without escaping, so this check must run
                // before the append below.
                if (!RegexUtils.isValid2(filter.getInterestedName())) {
                    log.warn("toCondition,include invalid char:{}", filter.getInterestedName());
                    return null;
                }

                if (like) {
                    tmp.append("name like '" + filter.getInterestedName() + "'");
                } else {
                    tmp.append("name='" + filter.getInterestedName() + "'");
                }
            }
            // 0 means unset for both group and type, so group 0 or type 0 cannot be filtered on.
            if (filter.getInterestedGroup() != 0) {
                if (tmp.length() > 0) {
                    tmp.append(" and ");
                }
                tmp.append("group_id=" + filter.getInterestedGroup());
            }
            if (filter.s2sType != 0) {
                if (tmp.length() > 0) {
                    tmp.append(" and ");
                }
                tmp.append("type=" + filter.getS2sType());
            }
            // A filter with no name, group or type voids the whole condition.
            if (tmp.length() <= 0) {
                log.error("toCondition,invalid subfilter, name, group and type are all empty");
                return null;
            }
            // Each filter's clauses are joined with and, then the filters are joined with or. For
            // example, {name a, group 2} and {type 3} give "(name='a' and group_id=2) or
            // (type=3)". The order follows set iteration.
            if (tmpCond.length() <= 0) {
                tmpCond.append("(" + tmp.toString() + ")");
            } else {
                tmpCond.append(" or (" + tmp.toString() + ")");
            }
        }
        return tmpCond.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SubCoreFilter subCoreFilter = (SubCoreFilter) o;
        if (interestedGroup != subCoreFilter.interestedGroup) {
            return false;
        }
        if (s2sType != subCoreFilter.s2sType) {
            return false;
        }
        return StringUtils.equals(interestedName, subCoreFilter.interestedName);
    }

    @Override
    public int hashCode() {
        // A null name hashes like "". equals tells null from "", but that still keeps equal
        // objects hashing alike.
        int result = StringUtils.defaultString(interestedName, "").hashCode();
        result = 31 * result + interestedGroup;
        result = 31 * result + s2sType;
        return result;
    }

    @Override
    public String toString() {
        return "SubCoreFilter{" +
                "interestedName='" + interestedName + '\'' +
                ", interestedGroup=" + interestedGroup +
                ", s2sType=" + s2sType +
                '}';
    }

}
