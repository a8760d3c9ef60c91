/*
 * Holds a three-field Thrift struct (a byte, an int and a short) and moves it to and from Thrift
 * protocols. read and write look up a scheme factory in the static schemes map by the protocol's
 * scheme class. The standard scheme writes tagged fields and skips unknown or mistyped ones on
 * read, while the tuple scheme writes a 3-bit presence mask followed by only the set values. A
 * BitSet records which fields have been assigned: setters and the full constructor set bits, unset
 * and clear drop them, and compareTo and the tuple scheme read them. Java serialization is routed
 * through the compact protocol.
 */
package com.yy.ent.client.s2s.thrift.protocol;

import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * 丢包检测信息
 */
public class TLostCheckInfo implements TBase<TLostCheckInfo, TLostCheckInfo._Fields>, java.io.Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("TLostCheckInfo");

  /**
   * Each descriptor pairs a wire id (1 to 3) with a Thrift type; the standard reader matches
   * incoming fields on these same ids and types, so changing either breaks exchange with peers
   * that still use the old ones.
   */
  private static final TField LOSE_CHECK_TYPE_FIELD_DESC = new TField("loseCheckType", TType.BYTE, (short)1);
  private static final TField CHECK_IP_FIELD_DESC = new TField("checkIp", TType.I32, (short)2);
  private static final TField CHECK_PORT_FIELD_DESC = new TField("checkPort", TType.I16, (short)3);

  /**
   * read and write index this map with the protocol's getScheme(), so a protocol reporting a
   * scheme class other than these two gets null back and fails with a NullPointerException.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new TLostCheckInfoStandardSchemeFactory());
    schemes.put(TupleScheme.class, new TLostCheckInfoTupleSchemeFactory());
  }

  /**
   * Assigning these public fields directly does not touch the isset bits, so isSetLoseCheckType
   * stays false and the tuple scheme omits the value unless setLoseCheckType or
   * setLoseCheckTypeIsSet(true) is used.
   */
  public byte loseCheckType;

public int checkIp;

/**
 * Held as a signed short, so a value above 32767 wraps: 40000 is stored and sent as -25536 and
 * comes back the same way.
 */
public short checkPort;


  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Ids here must agree with the cases in findByThriftId and with the field descriptors above,
     * since each is used by a different lookup path.
     */
    LOSE_CHECK_TYPE((short)1, "loseCheckType"),
    CHECK_IP((short)2, "checkIp"),
    CHECK_PORT((short)3, "checkPort");

    /**
     * Filled once in the static block below from getFieldName, so findByName only matches the
     * exact wire names such as "checkIp".
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Unknown ids return null rather than throwing; fieldForId passes this null on to its
      // caller.
      switch(fieldId) {
        case 1: // LOSE_CHECK_TYPE
          return LOSE_CHECK_TYPE;
        case 2: // CHECK_IP
          return CHECK_IP;
        case 3: // CHECK_PORT
          return CHECK_PORT;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __LOSECHECKTYPE_ISSET_ID = 0;
  private static final int __CHECKIP_ISSET_ID = 1;
  private static final int __CHECKPORT_ISSET_ID = 2;
  private BitSet __isset_bit_vector = new BitSet(3);

  /**
   * All three fields carry DEFAULT requirement, which is why validate has nothing to check; the
   * map is also registered globally under this class for metadata lookups.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.LOSE_CHECK_TYPE, new FieldMetaData("loseCheckType", TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.CHECK_IP, new FieldMetaData("checkIp", TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.CHECK_PORT, new FieldMetaData("checkPort", TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(TType.I16)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(TLostCheckInfo.class, metaDataMap);
  }

  public TLostCheckInfo() {
  }

  /**
   * Marks all three fields set, so a struct built here sends every value under the tuple scheme,
   * zeros included.
   */
  public TLostCheckInfo(
    byte loseCheckType,
    int checkIp,
    short checkPort)
  {
    this();
    this.loseCheckType = loseCheckType;
    setLoseCheckTypeIsSet(true);
    this.checkIp = checkIp;
    setCheckIpIsSet(true);
    this.checkPort = checkPort;
    setCheckPortIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public TLostCheckInfo(TLostCheckInfo other) {
    // Clearing and then OR-ing copies the other object's bits without sharing its BitSet; the
    // fields are primitives, so the copy shares no mutable state.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.loseCheckType = other.loseCheckType;
    this.checkIp = other.checkIp;
    this.checkPort = other.checkPort;
  }

  public TLostCheckInfo deepCopy() {
    return new TLostCheckInfo(this);
  }

  /**
   * Resets each value to zero as well as its bit, unlike the unset methods, which keep the value.
   */
  public void clear() {
    setLoseCheckTypeIsSet(false);
    this.loseCheckType = 0;
    setCheckIpIsSet(false);
    this.checkIp = 0;
    setCheckPortIsSet(false);
    this.checkPort = 0;
  }

  public byte getLoseCheckType() {
    return this.loseCheckType;
  }

  /**
   * Returns this for chaining: new TLostCheckInfo().setCheckIp(1).setCheckPort((short)80) leaves
   * only loseCheckType unset.
   */
  public TLostCheckInfo setLoseCheckType(byte loseCheckType) {
    this.loseCheckType = loseCheckType;
    setLoseCheckTypeIsSet(true);
    return this;
  }

  /**
   * Only the bit is cleared; getLoseCheckType still returns the old value and the standard scheme
   * still writes it.
   */
  public void unsetLoseCheckType() {
    __isset_bit_vector.clear(__LOSECHECKTYPE_ISSET_ID);
  }

  /** Returns true if field loseCheckType is set (has been assigned a value) and false otherwise */
  public boolean isSetLoseCheckType() {
    return __isset_bit_vector.get(__LOSECHECKTYPE_ISSET_ID);
  }

  public void setLoseCheckTypeIsSet(boolean value) {
    __isset_bit_vector.set(__LOSECHECKTYPE_ISSET_ID, value);
  }

  public int getCheckIp() {
    return this.checkIp;
  }

  public TLostCheckInfo setCheckIp(int checkIp) {
    this.checkIp = checkIp;
    setCheckIpIsSet(true);
    return this;
  }

  public void unsetCheckIp() {
    __isset_bit_vector.clear(__CHECKIP_ISSET_ID);
  }

  /** Returns true if field checkIp is set (has been assigned a value) and false otherwise */
  public boolean isSetCheckIp() {
    return __isset_bit_vector.get(__CHECKIP_ISSET_ID);
  }

  public void setCheckIpIsSet(boolean value) {
    __isset_bit_vector.set(__CHECKIP_ISSET_ID, value);
  }

  public short getCheckPort() {
    return this.checkPort;
  }

  public TLostCheckInfo setCheckPort(short checkPort) {
    this.checkPort = checkPort;
    setCheckPortIsSet(true);
    return this;
  }

  public void unsetCheckPort() {
    __isset_bit_vector.clear(__CHECKPORT_ISSET_ID);
  }

  /** Returns true if field checkPort is set (has been assigned a value) and false otherwise */
  public boolean isSetCheckPort() {
    return __isset_bit_vector.get(__CHECKPORT_ISSET_ID);
  }

  public void setCheckPortIsSet(boolean value) {
    __isset_bit_vector.set(__CHECKPORT_ISSET_ID, value);
  }

  /**
   * A null value unsets the field; any other value is cast to the field's box type, so passing an
   * Integer for LOSE_CHECK_TYPE throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case LOSE_CHECK_TYPE:
      if (value == null) {
        unsetLoseCheckType();
      } else {
        setLoseCheckType((Byte)value);
      }
      break;

    case CHECK_IP:
      if (value == null) {
        unsetCheckIp();
      } else {
        setCheckIp((Integer)value);
      }
      break;

    case CHECK_PORT:
      if (value == null) {
        unsetCheckPort();
      } else {
        setCheckPort((Short)value);
      }
      break;

    }
  }

  /**
   * Boxes the current value whether or not its bit is set; a null field makes the switch throw
   * NullPointerException before the final throw is reached.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case LOSE_CHECK_TYPE:
      return Byte.valueOf(getLoseCheckType());

    case CHECK_IP:
      return Integer.valueOf(getCheckIp());

    case CHECK_PORT:
      return Short.valueOf(getCheckPort());

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Rejects null up front so the caller gets IllegalArgumentException rather than the switch's
    // NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case LOSE_CHECK_TYPE:
      return isSetLoseCheckType();
    case CHECK_IP:
      return isSetCheckIp();
    case CHECK_PORT:
      return isSetCheckPort();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof TLostCheckInfo)
      return this.equals((TLostCheckInfo)that);
    return false;
  }

  /**
   * The present flags are constant true because the fields are primitives, so each block reduces
   * to a plain value comparison; isset bits are not consulted, so an unset field holding 0 equals
   * a set field holding 0.
   */
  public boolean equals(TLostCheckInfo that) {
    if (that == null)
      return false;

    boolean this_present_loseCheckType = true;
    boolean that_present_loseCheckType = true;
    if (this_present_loseCheckType || that_present_loseCheckType) {
      if (!(this_present_loseCheckType && that_present_loseCheckType))
        return false;
      if (this.loseCheckType != that.loseCheckType)
        return false;
    }

    boolean this_present_checkIp = true;
    boolean that_present_checkIp = true;
    if (this_present_checkIp || that_present_checkIp) {
      if (!(this_present_checkIp && that_present_checkIp))
        return false;
      if (this.checkIp != that.checkIp)
        return false;
    }

    boolean this_present_checkPort = true;
    boolean that_present_checkPort = true;
    if (this_present_checkPort || that_present_checkPort) {
      if (!(this_present_checkPort && that_present_checkPort))
        return false;
      if (this.checkPort != that.checkPort)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Fields are compared in id order; for each field the isset flags come first, and unset sorts
   * before set because false is less than true. Values are compared only when both are set. For
   * example, if this has loseCheckType unset and other has it set, the result is -1 whatever the
   * later fields hold.
   */
  public int compareTo(TLostCheckInfo other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    TLostCheckInfo typedOther = (TLostCheckInfo) other;

    lastComparison = Boolean.valueOf(isSetLoseCheckType()).compareTo(typedOther.isSetLoseCheckType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLoseCheckType()) {
      lastComparison = TBaseHelper.compareTo(this.loseCheckType, typedOther.loseCheckType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCheckIp()).compareTo(typedOther.isSetCheckIp());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCheckIp()) {
      lastComparison = TBaseHelper.compareTo(this.checkIp, typedOther.checkIp);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCheckPort()).compareTo(typedOther.isSetCheckPort());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCheckPort()) {
      lastComparison = TBaseHelper.compareTo(this.checkPort, typedOther.checkPort);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * The scheme factory is chosen per call from the protocol, and each call builds a new scheme
   * object.
   */
  public void read(TProtocol iprot) throws TException {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Prints all three raw values regardless of isset, for example TLostCheckInfo(loseCheckType:1,
    // checkIp:0, checkPort:80); the first flag is always false by the time it is tested, so every
    // separator is emitted.
    StringBuilder sb = new StringBuilder("TLostCheckInfo(");
    boolean first = true;

    sb.append("loseCheckType:");
    sb.append(this.loseCheckType);
    first = false;
    if (!first) sb.append(", ");
    sb.append("checkIp:");
    sb.append(this.checkIp);
    first = false;
    if (!first) sb.append(", ");
    sb.append("checkPort:");
    sb.append(this.checkPort);
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Empty because no field is required; both schemes still call it, after reading and before
   * writing.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization writes the compact-protocol encoding instead of default field
   * serialization, and any TException is wrapped so it fits the IOException signature.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // Custom deserialization does not run this class's field initializers, so the BitSet must be
      // created here before read sets bits in it; BitSet grows past its initial size as needed.
      __isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class TLostCheckInfoStandardSchemeFactory implements SchemeFactory {
    public TLostCheckInfoStandardScheme getScheme() {
      return new TLostCheckInfoStandardScheme();
    }
  }

  private static class TLostCheckInfoStandardScheme extends StandardScheme<TLostCheckInfo> {

    /**
     * Loops until a STOP field. A known id with the expected type is read and marked set, while a
     * wrong type or unknown id is skipped, so extra fields from peers are tolerated. Fields that
     * never arrive keep their prior values and bits.
     */
    public void read(TProtocol iprot, TLostCheckInfo struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // LOSE_CHECK_TYPE
            if (schemeField.type == TType.BYTE) {
              struct.loseCheckType = iprot.readByte();
              struct.setLoseCheckTypeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // CHECK_IP
            if (schemeField.type == TType.I32) {
              struct.checkIp = iprot.readI32();
              struct.setCheckIpIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // CHECK_PORT
            if (schemeField.type == TType.I16) {
              struct.checkPort = iprot.readI16();
              struct.setCheckPortIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Each field is closed even after a skip, keeping the protocol's field framing balanced
        // for the next readFieldBegin.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      struct.validate();
    }

    /**
     * All three fields are written every time, whether or not their bits are set, so an unset
     * field goes out as its current value, often 0.
     */
    public void write(TProtocol oprot, TLostCheckInfo struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      oprot.writeFieldBegin(LOSE_CHECK_TYPE_FIELD_DESC);
      oprot.writeByte(struct.loseCheckType);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(CHECK_IP_FIELD_DESC);
      oprot.writeI32(struct.checkIp);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(CHECK_PORT_FIELD_DESC);
      oprot.writeI16(struct.checkPort);
      oprot.writeFieldEnd();
      // The STOP marker is what ends the reader's while loop; without it, a standard reader would
      // run on into the following bytes.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class TLostCheckInfoTupleSchemeFactory implements SchemeFactory {
    public TLostCheckInfoTupleScheme getScheme() {
      return new TLostCheckInfoTupleScheme();
    }
  }

  private static class TLostCheckInfoTupleScheme extends TupleScheme<TLostCheckInfo> {

    @Override
    public void write(TProtocol prot, TLostCheckInfo struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      BitSet optionals = new BitSet();
      if (struct.isSetLoseCheckType()) {
        optionals.set(0);
      }
      if (struct.isSetCheckIp()) {
        optionals.set(1);
      }
      if (struct.isSetCheckPort()) {
        optionals.set(2);
      }
      oprot.writeBitSet(optionals, 3);
      if (struct.isSetLoseCheckType()) {
        oprot.writeByte(struct.loseCheckType);
      }
      if (struct.isSetCheckIp()) {
        oprot.writeI32(struct.checkIp);
      }
      if (struct.isSetCheckPort()) {
        oprot.writeI16(struct.checkPort);
      }
    }

    @Override
    public void read(TProtocol prot, TLostCheckInfo struct) throws TException {
      // Must read the mask with the same width, 3, and the values in the same order the writer
      // used, since the tuple encoding carries no field ids; fields whose bit is clear are left
      // untouched on the struct.
      TTupleProtocol iprot = (TTupleProtocol) prot;
      BitSet incoming = iprot.readBitSet(3);
      if (incoming.get(0)) {
        struct.loseCheckType = iprot.readByte();
        struct.setLoseCheckTypeIsSet(true);
      }
      if (incoming.get(1)) {
        struct.checkIp = iprot.readI32();
        struct.setCheckIpIsSet(true);
      }
      if (incoming.get(2)) {
        struct.checkPort = iprot.readI16();
        struct.setCheckPortIsSet(true);
      }
    }
  }

}
