// Part of the stand-in for the app's backend (see Server): the BMI records, standing in for
// /api/bmi/bmi_reg.asp (what BMIFragment posts after a calculation: sex M or F, height in cm,
// weight in kg, bmi, birthday as yyyyMMdd). Each record is kept as sent; a record missing a value
// or with one that is not a number or date is refused (400).
package walkingserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BmiModule implements Server.Module {

	/** One BMI record as the app sent it. */
	public static final class Record {
		public final String sex;
		public final float height;
		public final float weight;
		public final float bmi;
		public final LocalDate birthday;

		Record(String sex, float height, float weight, float bmi, LocalDate birthday) {
			this.sex = sex;
			this.height = height;
			this.weight = weight;
			this.bmi = bmi;
			this.birthday = birthday;
		}
	}

	/** The records received, oldest first. */
	public final List<Record> records = new CopyOnWriteArrayList<>();

	@Override
	public void register(Server server) {
		server.handle("/api/bmi/bmi_reg.asp", r -> {
			String sex = r.require("sex");
			Record record = new Record(sex, Float.parseFloat(r.require("height")), Float.parseFloat(r.require("weight")),
					Float.parseFloat(r.require("bmi")), LocalDate.parse(r.require("birthday"), DateTimeFormatter.BASIC_ISO_DATE));
			records.add(record);
			System.out.println("[server] BMI " + record.bmi + " of " + sex + ", " + record.height + " cm, " + record.weight + " kg, born " + record.birthday);
			r.json(Json.obj("RESULT", "Y", "MSG", "OK"));
		});
	}
}
