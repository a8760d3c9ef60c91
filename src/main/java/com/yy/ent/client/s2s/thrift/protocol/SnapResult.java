/*
 * Defines a Thrift struct for a batch result, carrying a list of TMeta records, a list of TLsn
 * records and a boolean end flag, with field ids 1, 2 and 3. The two list fields count as set
 * whenever they are non-null, while the primitive flag keeps its presence in a one-bit BitSet.
 * read and write look up a scheme factory in the static map using the protocol's scheme class: the
 * standard scheme writes tagged fields ended by STOP, and the tuple scheme writes a three-bit
 * presence mask followed by the present values in id order. Java serialization is routed through
 * the Thrift compact protocol.
 */
package com.yy.ent.client.s2s.thrift.protocol;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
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
 * 批量返回的结果
 */
public class SnapResult implements TBase<SnapResult, SnapResult._Fields>, Serializable, Cloneable {
  /**
   * Struct name that the standard scheme passes to writeStructBegin.
   */
  private static final TStruct STRUCT_DESC = new TStruct("SnapResult");

  /**
   * Each descriptor carries the name, wire type and id written before a field's value; ids 1 to 3
   * must agree with findByThriftId and with the case labels in the standard reader.
   */
  private static final TField M_DATA_FIELD_DESC = new TField("mData", TType.LIST, (short)1);
  private static final TField SNP_LSN_FIELD_DESC = new TField("snpLsn", TType.LIST, (short)2);
  private static final TField B_SNAP_END_FIELD_DESC = new TField("bSnapEnd", TType.BOOL, (short)3);

  /**
   * Keyed by the scheme class a protocol reports from getScheme(); a protocol whose scheme class
   * is not registered here makes read and write fail on a null lookup.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new SnapResultStandardSchemeFactory());
    schemes.put(TupleScheme.class, new SnapResultTupleSchemeFactory());
  }

  /**
   * For both lists, null means unset; no isset bit backs them.
   */
  public List<TMeta> mData;
  public List<TLsn> snpLsn;
  /**
   * A primitive cannot be null, so whether it is set lives in bit 0 of __isset_bit_vector.
   */
  public boolean bSnapEnd;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    M_DATA((short)1, "mData"),
    SNP_LSN((short)2, "snpLsn"),
    B_SNAP_END((short)3, "bSnapEnd");

    /**
     * Filled once from every constant, keyed by wire name, so findByName is an exact,
     * case-sensitive map lookup.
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
      switch(fieldId) {
        case 1: // M_DATA
          return M_DATA;
        case 2: // SNP_LSN
          return SNP_LSN;
        case 3: // B_SNAP_END
          return B_SNAP_END;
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
      // For example, findByThriftIdOrThrow(4) throws with the message "Field 4 doesn't exist!".
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Returns null for any name not among the three wire names, for example "mdata".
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
  private static final int __BSNAPEND_ISSET_ID = 0;
  /**
   * One bit per primitive field; bSnapEnd is the only one.
   */
  private BitSet __isset_bit_vector = new BitSet(1);
  /**
   * Requirement level and type for each field; the static block also registers it with
   * FieldMetaData under SnapResult.class, so generic Thrift code can look it up by class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.M_DATA, new FieldMetaData("mData", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, TMeta.class))));
    tmpMap.put(_Fields.SNP_LSN, new FieldMetaData("snpLsn", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, TLsn.class))));
    tmpMap.put(_Fields.B_SNAP_END, new FieldMetaData("bSnapEnd", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(SnapResult.class, metaDataMap);
  }

  public SnapResult() {
  }

  /**
   * Marks bSnapEnd as set even when false is passed, so the tuple scheme will always write it for
   * objects built this way.
   */
  public SnapResult(
    List<TMeta> mData,
    List<TLsn> snpLsn,
    boolean bSnapEnd)
  {
    this();
    this.mData = mData;
    this.snpLsn = snpLsn;
    this.bSnapEnd = bSnapEnd;
    setBSnapEndIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public SnapResult(SnapResult other) {
    // Presence bits are copied first so bSnapEnd's set state matches other; each present list is
    // rebuilt as a new ArrayList whose elements pass through the TMeta or TLsn copy constructor.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetMData()) {
      List<TMeta> __this__mData = new ArrayList<TMeta>();
      for (TMeta other_element : other.mData) {
        __this__mData.add(new TMeta(other_element));
      }
      this.mData = __this__mData;
    }
    if (other.isSetSnpLsn()) {
      List<TLsn> __this__snpLsn = new ArrayList<TLsn>();
      for (TLsn other_element : other.snpLsn) {
        __this__snpLsn.add(new TLsn(other_element));
      }
      this.snpLsn = __this__snpLsn;
    }
    // Copied unconditionally; its set state already came with the bit vector.
    this.bSnapEnd = other.bSnapEnd;
  }

  public SnapResult deepCopy() {
    return new SnapResult(this);
  }

  /**
   * Returns every field to unset: lists to null, and the flag's bit cleared with its value reset
   * to false.
   */
  public void clear() {
    this.mData = null;
    this.snpLsn = null;
    setBSnapEndIsSet(false);
    this.bSnapEnd = false;
  }

  public int getMDataSize() {
    return (this.mData == null) ? 0 : this.mData.size();
  }

  public Iterator<TMeta> getMDataIterator() {
    // Returns null rather than an empty iterator when unset, so callers must check; getMDataSize
    // reports 0 in the same case.
    return (this.mData == null) ? null : this.mData.iterator();
  }

  /**
   * Creates the list on first add, which also turns an unset field into a set one.
   */
  public void addToMData(TMeta elem) {
    if (this.mData == null) {
      this.mData = new ArrayList<TMeta>();
    }
    this.mData.add(elem);
  }

  public List<TMeta> getMData() {
    return this.mData;
  }

  /**
   * Stores the caller's list reference as given; passing null unsets the field.
   */
  public SnapResult setMData(List<TMeta> mData) {
    this.mData = mData;
    return this;
  }

  public void unsetMData() {
    this.mData = null;
  }

  /** Returns true if field mData is set (has been assigned a value) and false otherwise */
  public boolean isSetMData() {
    return this.mData != null;
  }

  /**
   * Passing true changes nothing here; a list becomes set only when a non-null list is assigned.
   */
  public void setMDataIsSet(boolean value) {
    if (!value) {
      this.mData = null;
    }
  }

  public int getSnpLsnSize() {
    return (this.snpLsn == null) ? 0 : this.snpLsn.size();
  }

  public Iterator<TLsn> getSnpLsnIterator() {
    return (this.snpLsn == null) ? null : this.snpLsn.iterator();
  }

  public void addToSnpLsn(TLsn elem) {
    if (this.snpLsn == null) {
      this.snpLsn = new ArrayList<TLsn>();
    }
    this.snpLsn.add(elem);
  }

  public List<TLsn> getSnpLsn() {
    return this.snpLsn;
  }

  public SnapResult setSnpLsn(List<TLsn> snpLsn) {
    this.snpLsn = snpLsn;
    return this;
  }

  public void unsetSnpLsn() {
    this.snpLsn = null;
  }

  /** Returns true if field snpLsn is set (has been assigned a value) and false otherwise */
  public boolean isSetSnpLsn() {
    return this.snpLsn != null;
  }

  public void setSnpLsnIsSet(boolean value) {
    if (!value) {
      this.snpLsn = null;
    }
  }

  public boolean isBSnapEnd() {
    return this.bSnapEnd;
  }

  public SnapResult setBSnapEnd(boolean bSnapEnd) {
    this.bSnapEnd = bSnapEnd;
    setBSnapEndIsSet(true);
    return this;
  }

  public void unsetBSnapEnd() {
    // Clears only the presence bit; the stored value remains and isBSnapEnd still returns it.
    __isset_bit_vector.clear(__BSNAPEND_ISSET_ID);
  }

  /** Returns true if field bSnapEnd is set (has been assigned a value) and false otherwise */
  public boolean isSetBSnapEnd() {
    return __isset_bit_vector.get(__BSNAPEND_ISSET_ID);
  }

  public void setBSnapEndIsSet(boolean value) {
    __isset_bit_vector.set(__BSNAPEND_ISSET_ID, value);
  }

  /**
   * A null value unsets the field; otherwise the value is cast to the field's type, so a value of
   * the wrong class throws ClassCastException (the List casts check only the container, not its
   * elements).
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case M_DATA:
      if (value == null) {
        unsetMData();
      } else {
        setMData((List<TMeta>)value);
      }
      break;

    case SNP_LSN:
      if (value == null) {
        unsetSnpLsn();
      } else {
        setSnpLsn((List<TLsn>)value);
      }
      break;

    case B_SNAP_END:
      if (value == null) {
        unsetBSnapEnd();
      } else {
        setBSnapEnd((Boolean)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case M_DATA:
      return getMData();

    case SNP_LSN:
      return getSnpLsn();

    case B_SNAP_END:
      // Returned boxed even while bSnapEnd's isset bit is clear.
      return Boolean.valueOf(isBSnapEnd());

    }
    // A null field makes the switch throw NullPointerException before reaching this line.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case M_DATA:
      return isSetMData();
    case SNP_LSN:
      return isSetSnpLsn();
    case B_SNAP_END:
      return isSetBSnapEnd();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SnapResult)
      return this.equals((SnapResult)that);
    return false;
  }

  /**
   * Two unset lists count as equal, one set and one unset are unequal, and two set lists are
   * compared with List.equals, element by element in order.
   */
  public boolean equals(SnapResult that) {
    if (that == null)
      return false;

    boolean this_present_mData = true && this.isSetMData();
    boolean that_present_mData = true && that.isSetMData();
    if (this_present_mData || that_present_mData) {
      if (!(this_present_mData && that_present_mData))
        return false;
      if (!this.mData.equals(that.mData))
        return false;
    }

    boolean this_present_snpLsn = true && this.isSetSnpLsn();
    boolean that_present_snpLsn = true && that.isSetSnpLsn();
    if (this_present_snpLsn || that_present_snpLsn) {
      if (!(this_present_snpLsn && that_present_snpLsn))
        return false;
      if (!this.snpLsn.equals(that.snpLsn))
        return false;
    }

    // Presence is forced to true here, so equality compares the flag values and ignores the isset
    // bit: a default instance and one whose bit was set to false compare equal.
    boolean this_present_bSnapEnd = true;
    boolean that_present_bSnapEnd = true;
    if (this_present_bSnapEnd || that_present_bSnapEnd) {
      if (!(this_present_bSnapEnd && that_present_bSnapEnd))
        return false;
      if (this.bSnapEnd != that.bSnapEnd)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders field by field in id order, comparing presence first and value second; unset sorts
   * before set because false is less than true. For example, mData null against non-null gives
   * Boolean.FALSE.compareTo(TRUE), which is -1, and no later field is examined.
   */
  public int compareTo(SnapResult other) {
    // Classes differ only when a subclass is involved; ordering then falls back to the class
    // names.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    SnapResult typedOther = (SnapResult)other;

    lastComparison = Boolean.valueOf(isSetMData()).compareTo(typedOther.isSetMData());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMData()) {
      lastComparison = TBaseHelper.compareTo(this.mData, typedOther.mData);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSnpLsn()).compareTo(typedOther.isSetSnpLsn());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSnpLsn()) {
      lastComparison = TBaseHelper.compareTo(this.snpLsn, typedOther.snpLsn);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBSnapEnd()).compareTo(typedOther.isSetBSnapEnd());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBSnapEnd()) {
      lastComparison = TBaseHelper.compareTo(this.bSnapEnd, typedOther.bSnapEnd);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The same dispatch serves both schemes, so read and write just forward to whichever scheme
    // the protocol reports.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Produces, for a default instance, SnapResult(mData:null, snpLsn:null, bSnapEnd:false).
    StringBuilder sb = new StringBuilder("SnapResult(");
    boolean first = true;

    sb.append("mData:");
    if (this.mData == null) {
      sb.append("null");
    } else {
      sb.append(this.mData);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("snpLsn:");
    if (this.snpLsn == null) {
      sb.append("null");
    } else {
      sb.append(this.snpLsn);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("bSnapEnd:");
    sb.append(this.bSnapEnd);
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is required, so there is nothing to check; both schemes' readers and writers still
   * call it.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization writes the struct as Thrift compact-protocol bytes into the object stream;
   * a TException is rethrown wrapped in IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // it doesn't seem like you should have to do this, but java serialization is wacky, and doesn't call the default constructor.
      __isset_bit_vector = new BitSet(1);
      // Must mirror writeObject and use the same protocol, or the bytes will not parse.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private static class SnapResultStandardSchemeFactory implements SchemeFactory {
    public SnapResultStandardScheme getScheme() {
      return new SnapResultStandardScheme();
    }
  }

  private static class SnapResultStandardScheme extends StandardScheme<SnapResult> {

    /**
     * Reads fields in any order until STOP; unknown ids, and known ids with an unexpected wire
     * type, are skipped so that peers with other field sets stay compatible. Fields missing from
     * the input keep whatever the struct already held.
     */
    public void read(TProtocol iprot, SnapResult struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // M_DATA
            if (schemeField.type == TType.LIST) {
              {
                TList _list0 = iprot.readListBegin();
                // Pre-sized to the declared count; each element is read as a complete TMeta
                // struct.
                struct.mData = new ArrayList<TMeta>(_list0.size);
                for (int _i1 = 0; _i1 < _list0.size; ++_i1)
                {
                  TMeta _elem2;
                  _elem2 = new TMeta();
                  _elem2.read(iprot);
                  struct.mData.add(_elem2);
                }
                iprot.readListEnd();
              }
              // The list assignment above already makes the field set, so this call changes
              // nothing.
              struct.setMDataIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // SNP_LSN
            if (schemeField.type == TType.LIST) {
              {
                TList _list3 = iprot.readListBegin();
                struct.snpLsn = new ArrayList<TLsn>(_list3.size);
                for (int _i4 = 0; _i4 < _list3.size; ++_i4)
                {
                  TLsn _elem5;
                  _elem5 = new TLsn();
                  _elem5.read(iprot);
                  struct.snpLsn.add(_elem5);
                }
                iprot.readListEnd();
              }
              struct.setSnpLsnIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // B_SNAP_END
            if (schemeField.type == TType.BOOL) {
              struct.bSnapEnd = iprot.readBool();
              struct.setBSnapEndIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs after the whole struct has been consumed, so it sees the final values.
      struct.validate();
    }

    /**
     * Each list is written only when non-null, but bSnapEnd is written every time, whatever its
     * isset bit; list elements are declared as STRUCT.
     */
    public void write(TProtocol oprot, SnapResult struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.mData != null) {
        oprot.writeFieldBegin(M_DATA_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRUCT, struct.mData.size()));
          for (TMeta _iter6 : struct.mData)
          {
            _iter6.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      if (struct.snpLsn != null) {
        oprot.writeFieldBegin(SNP_LSN_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRUCT, struct.snpLsn.size()));
          for (TLsn _iter7 : struct.snpLsn)
          {
            _iter7.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(B_SNAP_END_FIELD_DESC);
      oprot.writeBool(struct.bSnapEnd);
      oprot.writeFieldEnd();
      // The STOP marker is what ends the reader's field loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class SnapResultTupleSchemeFactory implements SchemeFactory {
    public SnapResultTupleScheme getScheme() {
      return new SnapResultTupleScheme();
    }
  }

  /**
   * Uses compact positional encoding with no field headers, so both sides must agree on the field
   * count and order.
   */
  private static class SnapResultTupleScheme extends TupleScheme<SnapResult> {

    @Override
    public void write(TProtocol prot, SnapResult struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i marks field id i+1 as present. For example, with mData null and the other two set,
      // bits 1 and 2 are written.
      BitSet optionals = new BitSet();
      if (struct.isSetMData()) {
        optionals.set(0);
      }
      if (struct.isSetSnpLsn()) {
        optionals.set(1);
      }
      if (struct.isSetBSnapEnd()) {
        optionals.set(2);
      }
      // The width of 3 must equal the readBitSet(3) width in read.
      oprot.writeBitSet(optionals, 3);
      if (struct.isSetMData()) {
        {
          // Only the count is written as an i32, with no element type, because the reader already
          // knows each list holds structs.
          oprot.writeI32(struct.mData.size());
          for (TMeta _iter8 : struct.mData)
          {
            _iter8.write(oprot);
          }
        }
      }
      if (struct.isSetSnpLsn()) {
        {
          oprot.writeI32(struct.snpLsn.size());
          for (TLsn _iter9 : struct.snpLsn)
          {
            _iter9.write(oprot);
          }
        }
      }
      // Unlike the standard scheme, the flag goes out only when its isset bit is set.
      if (struct.isSetBSnapEnd()) {
        oprot.writeBool(struct.bSnapEnd);
      }
    }

    @Override
    public void read(TProtocol prot, SnapResult struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Values are consumed in the same order write emitted them, gated by the same bits.
      BitSet incoming = iprot.readBitSet(3);
      if (incoming.get(0)) {
        {
          // The TList is built only to carry the count read from the stream.
          TList _list10 = new TList(TType.STRUCT, iprot.readI32());
          struct.mData = new ArrayList<TMeta>(_list10.size);
          for (int _i11 = 0; _i11 < _list10.size; ++_i11)
          {
            TMeta _elem12;
            _elem12 = new TMeta();
            _elem12.read(iprot);
            struct.mData.add(_elem12);
          }
        }
        struct.setMDataIsSet(true);
      }
      if (incoming.get(1)) {
        {
          TList _list13 = new TList(TType.STRUCT, iprot.readI32());
          struct.snpLsn = new ArrayList<TLsn>(_list13.size);
          for (int _i14 = 0; _i14 < _list13.size; ++_i14)
          {
            TLsn _elem15;
            _elem15 = new TLsn();
            _elem15.read(iprot);
            struct.snpLsn.add(_elem15);
          }
        }
        struct.setSnpLsnIsSet(true);
      }
      // When bit 2 is clear, bSnapEnd and its isset bit are left as they were before the read.
      if (incoming.get(2)) {
        struct.bSnapEnd = iprot.readBool();
        struct.setBSnapEndIsSet(true);
      }
    }
  }

}
