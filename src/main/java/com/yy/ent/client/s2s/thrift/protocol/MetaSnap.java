/*
 * Holds a snapshot of two lists, mData of TMeta and snpLsn of TLsn, as a Thrift struct with field
 * ids 1 and 2. A field counts as set only when its list is non-null, and every accessor, equality,
 * ordering and both wire formats rest on that null test. read and write look up a scheme by the
 * protocol's scheme class. The standard scheme writes tagged fields ended by a stop marker, while
 * the tuple scheme writes a two-bit presence mask followed by bare counts and elements. Java
 * serialization is routed through the compact protocol.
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

public class MetaSnap implements TBase<MetaSnap, MetaSnap._Fields>,
		Serializable, Cloneable {
	/**
	 * Struct name written by writeStructBegin in the standard scheme.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("MetaSnap");

	/**
	 * Field headers the standard scheme writes; ids 1 and 2 must match the cases its reader
	 * switches on.
	 */
	private static final TField M_DATA_FIELD_DESC = new TField("mData",
			TType.LIST, (short) 1);
	private static final TField SNP_LSN_FIELD_DESC = new TField("snpLsn",
			TType.LIST, (short) 2);

	/**
	 * Keyed by the scheme class a protocol reports, so read and write pick the standard or tuple
	 * encoding without knowing the protocol type.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
	static {
		schemes.put(StandardScheme.class,
				new MetaSnapStandardSchemeFactory());
		schemes.put(TupleScheme.class,
				new MetaSnapTupleSchemeFactory());
	}

	public List<TMeta> mData;

	public List<TLsn> snpLsn;

	/**
	 * The set of fields this struct contains, along with convenience methods
	 * for finding and manipulating them.
	 */
	public enum _Fields implements TFieldIdEnum {

		M_DATA((short) 1, "mData"), SNP_LSN((short) 2, "snpLsn");

		/**
		 * Filled once in the static block from every constant, so findByName answers for exactly
		 * mData and snpLsn.
		 */
		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

		static {
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
				byName.put(field.getFieldName(), field);
			}
		}

		/**
		 * Find the _Fields constant that matches fieldId, or null if its not
		 * found.
		 */
		public static _Fields findByThriftId(int fieldId) {
			// Ids other than 1 and 2 give null, which is how callers recognise unknown fields.
			switch (fieldId) {
			case 1:
				return M_DATA;
			case 2:
				return SNP_LSN;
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
			if (fields == null)
				throw new IllegalArgumentException("Field " + fieldId
						+ " doesn't exist!");
			return fields;
		}

		/**
		 * Find the _Fields constant that matches name, or null if its not
		 * found.
		 */
		public static _Fields findByName(String name) {
			return byName.get(name);
		}

		/**
		 * Id written on the wire for this field.
		 */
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

	public static final Map<_Fields, FieldMetaData> metaDataMap;
	static {
		// EnumMap keeps entries in constant order; the wrapped map is then registered with
		// FieldMetaData under MetaSnap.class.
		Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(
				_Fields.class);
		// Both fields have DEFAULT requirement, and validate checks nothing, so either may be
		// absent.
		tmpMap.put(_Fields.M_DATA, new FieldMetaData("mData", TFieldRequirementType.DEFAULT,
                new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT,
                        TMeta.class))));

		tmpMap.put(_Fields.SNP_LSN, new FieldMetaData("snpLsn",
				TFieldRequirementType.DEFAULT,
				new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT,
						TLsn.class))));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(MetaSnap.class,
				metaDataMap);
	}

	/**
	 * Both lists start null, so a new instance has no field set.
	 */
	public MetaSnap() {
	}

	/**
	 * Stores the given lists as they are, with no copy, so later changes to them show in this
	 * struct.
	 */
	public MetaSnap(List<TMeta> mData, List<TLsn> snpLsn) {
		this();
		this.mData = mData;
		this.snpLsn = snpLsn;
	}

	/**
	 * Performs a deep copy on <i>other</i>.
	 */
	public MetaSnap(MetaSnap other) {
		// Each element is copied through its own copy constructor into a new ArrayList; an unset
		// field stays null.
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
	}

	/**
	 * Same as the copy constructor: the result shares no list or element with this struct.
	 */
	public MetaSnap deepCopy() {
		return new MetaSnap(this);
	}

	@Override
	public void clear() {
		// Clearing to null, not to empty lists, leaves both fields unset.
		this.mData = null;
		this.snpLsn = null;
	}

	public int getMDataSize() {
		// Unset and empty both give 0 here, though isSetMData tells them apart.
		return (this.mData == null) ? 0 : this.mData.size();
	}

	public Iterator<TMeta> getMDataIterator() {
		// Returns null, not an empty iterator, when unset, so callers must check.
		return (this.mData == null) ? null : this.mData.iterator();
	}

	public void addToMData(TMeta elem) {
		// The first add creates the list, which also marks the field set.
		if (this.mData == null) {
			this.mData = new ArrayList<TMeta>();
		}
		this.mData.add(elem);
	}

	public List<TMeta> getMData() {
		return this.mData;
	}

	public MetaSnap setMData(List<TMeta> mData) {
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
	 * Only false has an effect; passing true cannot create a list, so the field stays as it was.
	 */
	public void setMDataIsSet(boolean value) {
		if (!value) {
			this.mData = null;
		}
	}

	public int getSnpLsnSize() {
		// Same rule as getMDataSize: 0 for both unset and empty.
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

	public MetaSnap setSnpLsn(List<TLsn> snpLsn) {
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
 
	/**
	 * A null value unsets the field; otherwise only the List type is checked at run time by the
	 * cast, not the element type.
	 */
	@SuppressWarnings("unchecked")
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case M_DATA:
			if (value == null) {
				unsetMData();
			} else {
				setMData((List<TMeta>) value);
			}
			break;

		case SNP_LSN:
			if (value == null) {
				unsetSnpLsn();
			} else {
				setSnpLsn((List<TLsn>) value);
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

		}
		// Reached for no current constant, since both cases return.
		throw new IllegalStateException();
	}

	/** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
	public boolean isSet(_Fields field) {
		// A null field is rejected here before the switch is evaluated.
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
		case M_DATA:
			return isSetMData();
		case SNP_LSN:
			return isSetSnpLsn();
		}
		throw new IllegalStateException();
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof MetaSnap)
			return this.equals((MetaSnap) that);
		return false;
	}

	public boolean equals(MetaSnap that) {
		if (that == null)
			return false;

		// A field present on one side only makes the structs unequal, so an unset list and an
		// empty list differ; present on both, the lists are compared with List.equals element by
		// element.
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

		return true;
	}

	@Override
	public int hashCode() {
		int builder = 0;
		return builder;
	}

	public int compareTo(MetaSnap other) {
		// Different runtime classes are ordered by class name before any field is looked at.
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;
		MetaSnap typedOther = (MetaSnap) other;

		// Boolean ordering puts false first, so a struct without mData sorts before one that has
		// it; unset against an empty list gives -1.
		lastComparison = Boolean.valueOf(isSetMData()).compareTo(
				typedOther.isSetMData());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetMData()) {
			// Lists are compared by TBaseHelper only when both are set, which the check above
			// guarantees.
			lastComparison = TBaseHelper.compareTo(this.mData,
					typedOther.mData);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetSnpLsn()).compareTo(
				typedOther.isSetSnpLsn());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetSnpLsn()) {
			lastComparison = TBaseHelper.compareTo(this.snpLsn,
					typedOther.snpLsn);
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
		// The scheme class reported by the protocol selects the factory, and a fresh scheme
		// instance is made on every call.
		schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	public void write(TProtocol oprot) throws TException {
		schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("MetaSnap(");
		boolean first = true;

		sb.append("mData:");
		if (this.mData == null) {
			sb.append("null");
		} else {
			sb.append(this.mData);
		}
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("snpLsn:");
		if (this.snpLsn == null) {
			sb.append("null");
		} else {
			sb.append(this.snpLsn);
		}
		first = false;
		sb.append(")");
		return sb.toString();
	}

	public void validate() throws TException {
	}

	private void writeObject(ObjectOutputStream out)
			throws IOException {
		try {
			// Java serialization writes the struct in Thrift compact form instead of default field
			// serialization; readObject reads the same form back.
			write(new TCompactProtocol(new TIOStreamTransport(out)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		try {
			read(new TCompactProtocol(
					new TIOStreamTransport(in)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	private static class MetaSnapStandardSchemeFactory implements
			SchemeFactory {
		public MetaSnapStandardScheme getScheme() {
			return new MetaSnapStandardScheme();
		}
	}

	private static class MetaSnapStandardScheme extends
			StandardScheme<MetaSnap> {

		public void read(TProtocol iprot, MetaSnap struct)
				throws TException {
			TField schemeField;
			iprot.readStructBegin();
			// Fields may arrive in any order; the loop ends only at the STOP marker.
			while (true) {
				schemeField = iprot.readFieldBegin();
				if (schemeField.type == TType.STOP) {
					break;
				}
				switch (schemeField.id) {
				case 1: // M_DATA
					// A field with the expected id but a different type is skipped rather than
					// failing the read.
					if (schemeField.type == TType.LIST) {
						{
							TList _list16 = iprot.readListBegin();
							// The declared count sizes the list up front; each element then reads
							// itself from the same protocol.
							struct.mData = new ArrayList<TMeta>(
									_list16.size);
							for (int _i17 = 0; _i17 < _list16.size; ++_i17) {
								TMeta _elem18;
								_elem18 = new TMeta();
								_elem18.read(iprot);
								struct.mData.add(_elem18);
							}
							iprot.readListEnd();
						}
						struct.setMDataIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 2: // SNP_LSN
					if (schemeField.type == TType.LIST) {
						{
							TList _list19 = iprot.readListBegin();
							struct.snpLsn = new ArrayList<TLsn>(
									_list19.size);
							for (int _i20 = 0; _i20 < _list19.size; ++_i20) {
								TLsn _elem21;
								_elem21 = new TLsn();
								_elem21.read(iprot);
								struct.snpLsn.add(_elem21);
							}
							iprot.readListEnd();
						}
						struct.setSnpLsnIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				// Unknown field ids are skipped, so data from a struct with extra fields still
				// reads.
				default:
					TProtocolUtil.skip(iprot, schemeField.type);
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();

			struct.validate();
		}

		public void write(TProtocol oprot, MetaSnap struct)
				throws TException {
			struct.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			// Null lists are left out entirely, which is how the reader comes to see them as
			// unset.
			if (struct.mData != null) {
				oprot.writeFieldBegin(M_DATA_FIELD_DESC);
				{
					oprot.writeListBegin(new TList(TType.STRUCT,
							struct.mData.size()));
					for (TMeta _iter22 : struct.mData) {
						_iter22.write(oprot);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
			if (struct.snpLsn != null) {
				oprot.writeFieldBegin(SNP_LSN_FIELD_DESC);
				{
					oprot.writeListBegin(new TList(TType.STRUCT,
							struct.snpLsn.size()));
					for (TLsn _iter23 : struct.snpLsn) {
						_iter23.write(oprot);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	private static class MetaSnapTupleSchemeFactory implements
			SchemeFactory {
		public MetaSnapTupleScheme getScheme() {
			return new MetaSnapTupleScheme();
		}
	}

	private static class MetaSnapTupleScheme extends
			TupleScheme<MetaSnap> {

		@Override
		public void write(TProtocol prot, MetaSnap struct)
				throws TException {
			TTupleProtocol oprot = (TTupleProtocol) prot;
			// Bit 0 marks mData and bit 1 snpLsn; with only mData set, only bit 0 is written as
			// set, followed by mData's count and elements and nothing for snpLsn.
			BitSet optionals = new BitSet();
			if (struct.isSetMData()) {
				optionals.set(0);
			}
			if (struct.isSetSnpLsn()) {
				optionals.set(1);
			}
			oprot.writeBitSet(optionals, 2);
			if (struct.isSetMData()) {
				{
					// No field ids or element type are written, so the reader must follow exactly
					// this order.
					oprot.writeI32(struct.mData.size());
					for (TMeta _iter24 : struct.mData) {
						_iter24.write(oprot);
					}
				}
			}
			if (struct.isSetSnpLsn()) {
				{
					oprot.writeI32(struct.snpLsn.size());
					for (TLsn _iter25 : struct.snpLsn) {
						_iter25.write(oprot);
					}
				}
			}
		}

		@Override
		public void read(TProtocol prot, MetaSnap struct)
				throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// Reads the same two-bit mask; a clear bit leaves that field untouched rather than
			// setting it to null.
			BitSet incoming = iprot.readBitSet(2);
			if (incoming.get(0)) {
				{
					// The count is read as a bare I32; the TList only carries it for the loop.
					TList _list26 = new TList(TType.STRUCT,
							iprot.readI32());
					struct.mData = new ArrayList<TMeta>(
							_list26.size);
					for (int _i27 = 0; _i27 < _list26.size; ++_i27) {
						TMeta _elem28;
						_elem28 = new TMeta();
						_elem28.read(iprot);
						struct.mData.add(_elem28);
					}
				}
				struct.setMDataIsSet(true);
			}
			if (incoming.get(1)) {
				{
					TList _list29 = new TList(TType.STRUCT,
							iprot.readI32());
					struct.snpLsn = new ArrayList<TLsn>(
							_list29.size);
					for (int _i30 = 0; _i30 < _list29.size; ++_i30) {
						TLsn _elem31;
						_elem31 = new TLsn();
						_elem31.read(iprot);
						struct.snpLsn.add(_elem31);
					}
				}
				struct.setSnpLsnIsSet(true);
			}
		}
	}

}
