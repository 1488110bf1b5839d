package acme;

/**
 * Holds the full rights tree as one XML string. The root object has id 0, and under it are one
 * "Group" object per module, each with an empty action and child "right" objects. Because this is
 * a field of an interface, it is implicitly public static final, so every AppSettings.localization lookup
 * runs once, when the interface is first initialized. After that, the display names stay in
 * whatever language was active at that moment. The id attribute is the only key that tells rights
 * apart. Display names repeat across modules and targets: for example, "right.view" with
 * "element.attachments" appears under Company, Sut, Requirement, Test and others. Ids do not
 * follow their group's numeric range, since 102 sits under Tests, 665 under Defects and 1012 under
 * Reports. Do not derive a module from an id. Actions are combinations of the letters V, E, C, M,
 * D and R, such as "VECM", "CM" and "EC". The same target can carry different letters under
 * different groups.
 */
public interface RightsDefinitions {

	// XML tree of every right, grouped by module; each right's display name is a localized term
	String rightsXml = "" +
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +

		"<object type=\"root\" id=\"0\" name=\""+AppSettings.localization.getTerm("element.root")+"\">" +

		"   <object      type=\"right\" id=\"100\"" +
		"                    target=\"Group\"           action=\"\"      name=\""+AppSettings.localization.getTerm("label.Global")+"\">" +

		"        <object type=\"right\" id=\"125\"        target=\"Folder\"          action=\"R\"     name=\""+AppSettings.localization.getTerm("right.import_overwrite")+"\"/>" +

		"        <object type=\"right\" id=\"140\"                 target=\"Timetag\"         action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.timetags")+"\"/>" +
		"        <object type=\"right\" id=\"141\"                 target=\"Timetag\"         action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.timetags")+"\"/>" +
		"        <object type=\"right\" id=\"142\"                 target=\"Timetag\"         action=\"R\"     name=\""+AppSettings.localization.getTerm("right.select", "element.timetags")+"\"/>" +

		"        <object type=\"right\" id=\"101\"              target=\"Company\"         action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.companies")+"\"/>" +
		"        <object type=\"right\" id=\"130\"                 target=\"Company\"         action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.companies")+"\"/>" +
		"        <object type=\"right\" id=\"120\"      target=\"Company\"         action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"121\"      target=\"Company\"         action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"133\"      target=\"Company\"         action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.attachments")+"\"/>" +

		"        <object type=\"right\" id=\"103\"                  target=\"Change\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.changes")+"\"/>" +
		"        <object type=\"right\" id=\"124\"                target=\"Change\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.comments")+"\"/>" +
		"        <object type=\"right\" id=\"104\"           target=\"Change\"          action=\"R\"     name=\""+AppSettings.localization.getTerm("label.Signature_log")+"\"/>" +

		"        <object type=\"right\" id=\"110\"                 target=\"Holiday\"         action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.holidays")+"\"/>" +
		"        <object type=\"right\" id=\"111\"                 target=\"Holiday\"         action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.holidays")+"\"/>" +
		"        <object type=\"right\" id=\"112\"                 target=\"Holiday\"         action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "label.holidays")+"\"/>" +
		"        <object type=\"right\" id=\"132\"                 target=\"Holiday\"         action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "label.holidays")+"\"/>" +

		"        <object type=\"right\" id=\"122\"                   target=\"Track\"           action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.tracks")+"\"/>" +
		"        <object type=\"right\" id=\"123\"                   target=\"Track\"           action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.tracks")+"\"/>" +

		"        <object type=\"right\" id=\"1600\"              target=\"Filter\"          action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.tree_filters")+"\"/>" +
		"        <object type=\"right\" id=\"1601\"              target=\"Filter\"          action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.tree_filters")+"\"/>" +

		"   </object>" +


		"   <object      type=\"right\" id=\"300\"                              target=\"Group\"           action=\"\"      name=\""+AppSettings.localization.getTerm("element.Suts")+"\">" +
		"        <object type=\"right\" id=\"301\"                  target=\"Folder\"          action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"330\"                     target=\"Folder\"          action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"350\"                     target=\"Sut\"             action=\"R\"     name=\""+AppSettings.localization.getTerm("right.import", "element.suts")+"\"/>" +
		"        <object type=\"right\" id=\"302\"                           target=\"Sut\"             action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.suts")+"\"/>" +
		"        <object type=\"right\" id=\"331\"                            target=\"Sut\"             action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.suts")+"\"/>" +

		"        <object type=\"right\" id=\"303\"                     target=\"Sut\"             action=\"E\"     name=\""+AppSettings.localization.getTerm("right.freeze", "element.suts")+"\"/>" +
		"        <object type=\"right\" id=\"309\"                   target=\"Sut\"             action=\"E\"     name=\""+AppSettings.localization.getTerm("right.unfreeze", "element.suts")+"\"/>" +
		"        <object type=\"right\" id=\"312\"                       target=\"Sut\"             action=\"E\"     name=\""+AppSettings.localization.getTerm("right.sign", "element.suts")+"\"/>" +
		"        <object type=\"right\" id=\"313\"            target=\"Sut\"             action=\"R\"     name=\""+AppSettings.localization.getTerm("right.check_signature", "element.suts")+"\"/>" +

		"        <object type=\"right\" id=\"304\"                     target=\"Sut\"             action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"305\"                        target=\"Sut\"             action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.requirements")+"\"/>" +
		"        <object type=\"right\" id=\"306\"                       target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.specifications")+"\"/>" +
		"        <object type=\"right\" id=\"307\"                       target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.tests")+"\"/>" +
		"        <object type=\"right\" id=\"308\"                     target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.defects")+"\"/>" +
		"        <object type=\"right\" id=\"310\"                 target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"311\"                 target=\"Sut\"             action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"332\"                 target=\"Sut\"             action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"320\"              target=\"Sut\"             action=\"EC\"    name=\""+AppSettings.localization.getTerm("right.edit_create", "label.custom_fields")+"\"/>" +
		"        <object type=\"right\" id=\"333\"               target=\"Sut\"             action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "label.custom_fields")+"\"/>" +

		"        <object type=\"right\" id=\"346\"           target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.quality_progress")+"\"/>" +
		"        <object type=\"right\" id=\"339\"            target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.results_progress")+"\"/>" +
		"        <object type=\"right\" id=\"345\"             target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.results_history")+"\"/>" +
		"        <object type=\"right\" id=\"340\"                 target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.requirements_results")+"\"/>" +
		"        <object type=\"right\" id=\"341\"                target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.specifications_results")+"\"/>" +
		"        <object type=\"right\" id=\"342\"                target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.tests_results")+"\"/>" +
		"        <object type=\"right\" id=\"343\"            target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.testcases_results")+"\"/>" +
		"        <object type=\"right\" id=\"344\"                target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.steps_results")+"\"/>" +
		"        <object type=\"right\" id=\"867\"  target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.session_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"864\"     target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.conf_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"865\"    target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.agent_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"866\" target=\"Sut\"             action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.operator_comparison")+"\"/>" +

		"   </object>" +

		"   <object      type=\"right\" id=\"400\"                           target=\"Group\"           action=\"\"      name=\""+AppSettings.localization.getTerm("element.Requirements")+"\">" +
		"        <object type=\"right\" id=\"401\"               target=\"Folder\"          action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"450\"                  target=\"Folder\"          action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.folders")+"\"/>"+
		"        <object type=\"right\" id=\"460\"                  target=\"Requirement\"     action=\"R\"     name=\""+AppSettings.localization.getTerm("right.import", "element.requirements")+"\"/>" +
		"        <object type=\"right\" id=\"402\"                        target=\"Requirement\"     action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.requirements")+"\"/>" +
		"        <object type=\"right\" id=\"451\"                         target=\"Requirement\"     action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.requirements")+"\"/>" +

		"        <object type=\"right\" id=\"403\"                  target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("right.freeze", "element.requirements")+"\"/>" +
		"        <object type=\"right\" id=\"414\"                target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("right.unfreeze", "element.requirements")+"\"/>" +
		"        <object type=\"right\" id=\"415\"                    target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("right.sign", "element.requirements")+"\"/>" +
		"        <object type=\"right\" id=\"416\"         target=\"Requirement\"     action=\"R\"     name=\""+AppSettings.localization.getTerm("right.check_signature", "element.requirements")+"\"/>" +

		"        <object type=\"right\" id=\"417\"             target=\"Requirement\"     action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.tests_results")+"\"/>" +
		"        <object type=\"right\" id=\"418\"         target=\"Requirement\"     action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.testcases_results")+"\"/>" +
		"        <object type=\"right\" id=\"419\"             target=\"Requirement\"     action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.steps_results")+"\"/>" +

		"        <object type=\"right\" id=\"404\"                  target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"405\"                     target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.suts")+"\"/>" +
		"        <object type=\"right\" id=\"406\"                    target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.specifications")+"\"/>" +
		"        <object type=\"right\" id=\"407\"                    target=\"Requirement\"     action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.tests")+"\"/>" +
		"        <object type=\"right\" id=\"411\"                    target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.tests")+"\"/>" +
		"        <object type=\"right\" id=\"412\"                     target=\"Requirement\"     action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.relationships")+"\"/>" +
		"        <object type=\"right\" id=\"413\"                     target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.relationships")+"\"/>" +

		"        <object type=\"right\" id=\"410\"                  target=\"Requirement\"     action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.defects")+"\"/>" +

		"        <object type=\"right\" id=\"408\"              target=\"Requirement\"     action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"409\"              target=\"Requirement\"     action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"452\"              target=\"Requirement\"     action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.attachments")+"\"/>" +

		"        <object type=\"right\" id=\"430\"       target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_new_to_acknowledged")+"\"/>" +
		"        <object type=\"right\" id=\"429\"  target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_new_to_approved")+"\"/>" +
		"        <object type=\"right\" id=\"431\"       target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_acknowledged_to_new")+"\"/>" +
		"        <object type=\"right\" id=\"432\"  target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_acknowledged_to_approved")+"\"/>" +
		"        <object type=\"right\" id=\"433\"  target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_approved_to_new")+"\"/>" +
		"        <object type=\"right\" id=\"434\"  target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_approved_to_acknowledged")+"\"/>" +

		"        <object type=\"right\" id=\"435\"                target=\"Requirement\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.priorities")+"\"/>" +

		"        <object type=\"right\" id=\"440\"           target=\"Requirement\"     action=\"EC\"    name=\""+AppSettings.localization.getTerm("right.edit_create", "label.custom_fields")+"\"/>" +

		"        <object type=\"right\" id=\"453\"            target=\"Requirement\"     action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "label.custom_fields")+"\"/>" +
		"   </object>" +


		"   <object      type=\"right\" id=\"500\"                          target=\"Group\"           action=\"\"      name=\""+AppSettings.localization.getTerm("element.Specifications")+"\">" +
		"        <object type=\"right\" id=\"501\"              target=\"Folder\"          action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"550\"                 target=\"Folder\"          action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.folders")+"\"/>" +

		"        <object type=\"right\" id=\"560\"                 target=\"Specification\"   action=\"R\"     name=\""+AppSettings.localization.getTerm("right.import", "element.specifications")+"\"/>" +
		"        <object type=\"right\" id=\"502\"                       target=\"Specification\"   action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.specifications")+"\"/>" +
		"        <object type=\"right\" id=\"551\"                        target=\"Specification\"   action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.specifications")+"\"/>" +

		"        <object type=\"right\" id=\"503\"                 target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("right.freeze", "element.specifications")+"\"/>" +
		"        <object type=\"right\" id=\"507\"               target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("right.unfreeze", "element.specifications")+"\"/>" +
		"        <object type=\"right\" id=\"514\"                   target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("right.sign", "element.specifications")+"\"/>" +
		"        <object type=\"right\" id=\"515\"        target=\"Specification\"   action=\"R\"     name=\""+AppSettings.localization.getTerm("right.check_signature", "element.specifications")+"\"/>" +

		"        <object type=\"right\" id=\"517\"            target=\"Specification\"   action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.tests_results")+"\"/>" +
		"        <object type=\"right\" id=\"518\"        target=\"Specification\"   action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.testcases_results")+"\"/>" +
		"        <object type=\"right\" id=\"519\"            target=\"Specification\"   action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.steps_results")+"\"/>" +

		"        <object type=\"right\" id=\"504\"                 target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"505\"                    target=\"Specification\"   action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.suts")+"\"/>" +
		"        <object type=\"right\" id=\"506\"                    target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.requirements")+"\"/>" +
		"        <object type=\"right\" id=\"508\"                   target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.tests")+"\"/>" +

		"        <object type=\"right\" id=\"512\"                   target=\"Specification\"   action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.relationships")+"\"/>" +
		"        <object type=\"right\" id=\"513\"                   target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.relationships")+"\"/>" +
		"        <object type=\"right\" id=\"511\"                 target=\"Specification\"   action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.defects")+"\"/>" +

		"        <object type=\"right\" id=\"509\"             target=\"Specification\"   action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"510\"             target=\"Specification\"   action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"552\"             target=\"Specification\"   action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.attachments")+"\"/>" +

		"        <object type=\"right\" id=\"530\"      target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_new_to_acknowledged")+"\"/>" +
		"        <object type=\"right\" id=\"529\" target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_new_to_approved")+"\"/>" +
		"        <object type=\"right\" id=\"531\"      target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_acknowledged_to_new")+"\"/>" +
		"        <object type=\"right\" id=\"532\" target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_acknowledged_to_approved")+"\"/>" +
		"        <object type=\"right\" id=\"533\" target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_approved_to_new")+"\"/>" +
		"        <object type=\"right\" id=\"534\" target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_approved_to_acknowledged")+"\"/>" +

		"        <object type=\"right\" id=\"535\"               target=\"Specification\"   action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.priorities")+"\"/>" +

		"        <object type=\"right\" id=\"540\"          target=\"Specification\"   action=\"EC\"    name=\""+AppSettings.localization.getTerm("right.edit_create", "label.custom_fields")+"\"/>" +
		"        <object type=\"right\" id=\"553\"           target=\"Specification\"   action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "label.custom_fields")+"\"/>" +

		"   </object>" +


		"   <object      type=\"right\" id=\"600\"                      target=\"Group\"           action=\"\"      name=\""+AppSettings.localization.getTerm("element.Tests")+"\">" +

		"        <object type=\"right\" id=\"680\"             target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.results_progress")+"\"/>" +
		"        <object type=\"right\" id=\"681\"                 target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.tests_results")+"\"/>" +
		"        <object type=\"right\" id=\"682\"             target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.testcases_results")+"\"/>" +
		"        <object type=\"right\" id=\"683\"                 target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.steps_results")+"\"/>" +

		"        <object type=\"right\" id=\"857\"   target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.session_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"854\"      target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.conf_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"855\"     target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.agent_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"856\"  target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.operator_comparison")+"\"/>" +

		"        <object type=\"right\" id=\"102\"                 target=\"Category\"        action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.categories")+"\"/>" +
		"        <object type=\"right\" id=\"131\"                    target=\"Category\"        action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.categories")+"\"/>" +
		"        <object type=\"right\" id=\"622\"         target=\"Category\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.statistics")+"\"/>" +

		"        <object type=\"right\" id=\"580\"    target=\"Category\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.results_progress")+"\"/>" +
		"        <object type=\"right\" id=\"581\"        target=\"Category\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.tests_results")+"\"/>" +
		"        <object type=\"right\" id=\"582\"    target=\"Category\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.testcases_results")+"\"/>" +
		"        <object type=\"right\" id=\"583\"        target=\"Category\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.steps_results")+"\"/>" +
		"        <object type=\"right\" id=\"584\"           target=\"Category\"        action=\"R\"     name=\""+AppSettings.localization.getTerm("right.scan", "label.physical_tests")+"\"/>" +

		"        <object type=\"right\" id=\"601\"              target=\"Folder\"          action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"650\"                 target=\"Folder\"          action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"609\" target=\"Folder\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.results_progress")+"\"/>" +
		"        <object type=\"right\" id=\"670\"     target=\"Folder\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.tests_results")+"\"/>" +
		"        <object type=\"right\" id=\"671\" target=\"Folder\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.testcases_results")+"\"/>" +
		"        <object type=\"right\" id=\"672\"     target=\"Folder\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.steps_results")+"\"/>" +


		"        <object type=\"right\" id=\"660\"             target=\"Test\"            action=\"R\"     name=\""+AppSettings.localization.getTerm("right.import", "element.tests")+"\"/>" +
		"        <object type=\"right\" id=\"602\"                   target=\"Test\"            action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.tests")+"\"/>" +
		"        <object type=\"right\" id=\"651\"                    target=\"Test\"            action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.tests")+"\"/>" +
		"        <object type=\"right\" id=\"612\"             target=\"Test\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.freeze", "element.tests")+"\"/>" +
		"        <object type=\"right\" id=\"627\"           target=\"Test\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.unfreeze", "element.tests")+"\"/>" +
		"        <object type=\"right\" id=\"628\"               target=\"Test\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.sign", "element.tests")+"\"/>" +
		"        <object type=\"right\" id=\"629\"    target=\"Test\"            action=\"R\"     name=\""+AppSettings.localization.getTerm("right.check_signature", "element.tests")+"\"/>" +

		"        <object type=\"right\" id=\"604\"             target=\"Test\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"605\"              target=\"Test\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.scopes")+"\"/>" +
		"        <object type=\"right\" id=\"606\"           target=\"Test\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.scopes")+"\"/>" +
		"        <object type=\"right\" id=\"607\"             target=\"Test\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.authors")+"\"/>" +
		"        <object type=\"right\" id=\"608\"             target=\"Test\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.authors")+"\"/>" +
		"        <object type=\"right\" id=\"619\"          target=\"Test\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.developers")+"\"/>" +
		"        <object type=\"right\" id=\"620\"          target=\"Test\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.developers")+"\"/>" +

		"        <object type=\"right\" id=\"661\"       target=\"Test\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_new_to_acknowledged")+"\"/>" +
		"        <object type=\"right\" id=\"659\"  target=\"Test\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_new_to_approved")+"\"/>" +
		"        <object type=\"right\" id=\"662\"       target=\"Test\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_acknowledged_to_new")+"\"/>" +
		"        <object type=\"right\" id=\"663\"  target=\"Test\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_acknowledged_to_approved")+"\"/>" +
		"        <object type=\"right\" id=\"664\"  target=\"Test\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_approved_to_new")+"\"/>" +
		"        <object type=\"right\" id=\"666\"  target=\"Test\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_approved_to_acknowledged")+"\"/>" +

		"        <object type=\"right\" id=\"614\"                target=\"Test\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.suts")+"\"/>" +


		"        <object type=\"right\" id=\"616\"                target=\"Test\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.requirements")+"\"/>" +
		"        <object type=\"right\" id=\"621\"                target=\"Test\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.requirements")+"\"/>" +
		"        <object type=\"right\" id=\"615\"               target=\"Test\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.specifications")+"\"/>" +
		"        <object type=\"right\" id=\"626\"           target=\"Test\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.campaigns")+"\"/>" +

		"        <object type=\"right\" id=\"690\"    target=\"Test\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.testcases_results")+"\"/>" +
		"        <object type=\"right\" id=\"691\"        target=\"Test\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.steps_results")+"\"/>" +


		"        <object type=\"right\" id=\"603\"     target=\"Test\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.histories")+"\"/>" +
		"        <object type=\"right\" id=\"610\"             target=\"Test\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.defects")+"\"/>" +
		"        <object type=\"right\" id=\"611\"         target=\"Test\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.dependencies")+"\"/>" +

		"        <object type=\"right\" id=\"613\"          target=\"Test\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.attributes")+"\"/>" +
		"        <object type=\"right\" id=\"623\"              target=\"Test\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.assets")+"\"/>" +
		"        <object type=\"right\" id=\"624\"              target=\"Test\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.assets")+"\"/>" +
		"        <object type=\"right\" id=\"617\"         target=\"Test\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"618\"         target=\"Test\"            action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"652\"         target=\"Test\"            action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"625\"      target=\"Test\"            action=\"EC\"    name=\""+AppSettings.localization.getTerm("right.edit_create", "label.custom_fields")+"\"/>" +
		"        <object type=\"right\" id=\"656\"       target=\"Test\"            action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "label.custom_fields")+"\"/>" +
		"        <object type=\"right\" id=\"648\" target=\"Test\"            action=\"EC\"    name=\""+AppSettings.localization.getTerm("right.edit_create", "label.gherkin_statements")+"\"/>" +
		"        <object type=\"right\" id=\"649\"  target=\"Test\"            action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "label.gherkin_statements")+"\"/>" +


		"        <object type=\"right\" id=\"630\"                  target=\"Testcase\"                 action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.testcases")+"\"/>" +
		"        <object type=\"right\" id=\"653\"                  target=\"Testcase\"                 action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.testcases")+"\"/>" +

		"        <object type=\"right\" id=\"634\"           target=\"Testcase\"                 action=\"E\"     name=\""+AppSettings.localization.getTerm("right.freeze", "element.testcases")+"\"/>" +
		"        <object type=\"right\" id=\"637\"         target=\"Testcase\"                 action=\"E\"     name=\""+AppSettings.localization.getTerm("right.unfreeze", "element.testcases")+"\"/>" +
		"        <object type=\"right\" id=\"638\"             target=\"Testcase\"                 action=\"E\"     name=\""+AppSettings.localization.getTerm("right.sign", "element.testcases")+"\"/>" +
		"        <object type=\"right\" id=\"639\"  target=\"Testcase\"                 action=\"R\"     name=\""+AppSettings.localization.getTerm("right.check_signature", "element.testcases")+"\"/>" +
		"        <object type=\"right\" id=\"1470\"        target=\"TestcaseReusableTestcase\" action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.testcases_linked_to_reusable_testcases")+"\"/>" +
		"        <object type=\"right\" id=\"1471\"        target=\"TestcaseReusableTestcase\" action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.testcases_linked_to_reusable_testcases")+"\"/>" +

		"        <object type=\"right\" id=\"631\"           target=\"Testcase\"                 action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"632\"         target=\"Testcase\"                 action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.procedures")+"\"/>" +
		"        <object type=\"right\" id=\"633\"         target=\"Testcase\"                 action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.procedures")+"\"/>" +
		"        <object type=\"right\" id=\"635\"   target=\"Testcase\"                 action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.histories")+"\"/>" +

		"        <object type=\"right\" id=\"636\"      target=\"Testcase\"                 action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.steps_results")+"\"/>" +
		"        <object type=\"right\" id=\"640\"    target=\"Testcase\"                 action=\"EC\"    name=\""+AppSettings.localization.getTerm("right.edit_create", "label.custom_fields")+"\"/>" +
		"        <object type=\"right\" id=\"654\"     target=\"Testcase\"                 action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "label.custom_fields")+"\"/>" +
		"        <object type=\"right\" id=\"641\"           target=\"Testcase\"                 action=\"EC\"    name=\""+AppSettings.localization.getTerm("right.edit_create", "label.params")+"\"/>" +
		"        <object type=\"right\" id=\"655\"            target=\"Testcase\"                 action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "label.params")+"\"/>" +

		"        <object type=\"right\" id=\"645\"           target=\"Testcase\"                 action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.results")+"\"/>" +
		"        <object type=\"right\" id=\"646\"        target=\"Step\"                 action=\"EC\"    name=\""+AppSettings.localization.getTerm("right.edit_create", "label.custom_fields")+"\"/>" +
		"        <object type=\"right\" id=\"647\"         target=\"Step\"                 action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "label.custom_fields")+"\"/>" +


		"   </object>" +

		"   <object      type=\"right\" id=\"700\"                            target=\"Group\"           action=\"\"      name=\""+AppSettings.localization.getTerm("element.Campaigns")+"\">" +
		"        <object type=\"right\" id=\"880\"              target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.results_progress")+"\"/>" +
		"        <object type=\"right\" id=\"888\"               target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.results_history")+"\"/>" +
		"        <object type=\"right\" id=\"881\"                  target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.tests_results")+"\"/>" +
		"        <object type=\"right\" id=\"882\"              target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.testcases_results")+"\"/>" +
		"        <object type=\"right\" id=\"883\"                  target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.steps_results")+"\"/>" +

		"        <object type=\"right\" id=\"889\"    target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.session_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"884\"       target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.conf_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"885\"      target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.agent_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"886\"   target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.operator_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"887\"              target=\"Root\"            action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.tree_view")+"\"/>" +

		"        <object type=\"right\" id=\"701\"                         target=\"Folder\"          action=\"VECM\" name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"770\"                            target=\"Folder\"          action=\"D\"    name=\""+AppSettings.localization.getTerm("right.delete", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"870\"            target=\"Folder\"          action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.results_progress")+"\"/>" +
		"        <object type=\"right\" id=\"878\"             target=\"Folder\"          action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.results_history")+"\"/>" +
		"        <object type=\"right\" id=\"871\"                target=\"Folder\"          action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.tests_results")+"\"/>" +
		"        <object type=\"right\" id=\"872\"            target=\"Folder\"          action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.testcases_results")+"\"/>" +
		"        <object type=\"right\" id=\"873\"                target=\"Folder\"          action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.steps_results")+"\"/>" +
		"        <object type=\"right\" id=\"879\"  target=\"Folder\"          action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.session_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"874\"     target=\"Folder\"          action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.conf_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"875\"    target=\"Folder\"          action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.agent_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"876\" target=\"Folder\"          action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.operator_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"877\"            target=\"Folder\"          action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.tree_view")+"\"/>" +

		"        <object type=\"right\" id=\"699\"                     target=\"Campaign\"        action=\"R\"     name=\""+AppSettings.localization.getTerm("right.import", "element.campaigns")+"\"/>" +
		"        <object type=\"right\" id=\"702\"                           target=\"Campaign\"        action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.campaigns")+"\"/>" +
		"        <object type=\"right\" id=\"771\"                            target=\"Campaign\"        action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.campaigns")+"\"/>" +
		"        <object type=\"right\" id=\"707\"                     target=\"Campaign\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.freeze", "element.campaigns")+"\"/>" +
		"        <object type=\"right\" id=\"708\"                   target=\"Campaign\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.unfreeze", "element.campaigns")+"\"/>" +
		"        <object type=\"right\" id=\"709\"                       target=\"Campaign\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.sign", "element.campaigns")+"\"/>" +
		"        <object type=\"right\" id=\"718\"            target=\"Campaign\"        action=\"R\"     name=\""+AppSettings.localization.getTerm("right.check_signature", "element.campaigns")+"\"/>" +
		"        <object type=\"right\" id=\"703\"                     target=\"Campaign\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.filters")+"\"/>" +
		"        <object type=\"right\" id=\"704\"                     target=\"Campaign\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"705\"                    target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.contents")+"\"/>" +
		"        <object type=\"right\" id=\"706\"                    target=\"Campaign\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.contents")+"\"/>" +
		"        <object type=\"right\" id=\"717\"            target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.results_progress")+"\"/>" +
		"        <object type=\"right\" id=\"894\"             target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.results_history")+"\"/>" +
		"        <object type=\"right\" id=\"712\"                 target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.requirements_results")+"\"/>" +
		"        <object type=\"right\" id=\"713\"                target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.specifications_results")+"\"/>" +
		"        <object type=\"right\" id=\"714\"                target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.tests_results")+"\"/>" +
		"        <object type=\"right\" id=\"715\"            target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.testcases_results")+"\"/>" +
		"        <object type=\"right\" id=\"716\"                target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.steps_results")+"\"/>" +

		"        <object type=\"right\" id=\"898\"  target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.session_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"890\"     target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.conf_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"891\"    target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.agent_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"892\" target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.operator_comparison")+"\"/>" +
		"        <object type=\"right\" id=\"893\"            target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.tree_view")+"\"/>" +

		"        <object type=\"right\" id=\"710\"                 target=\"Campaign\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"711\"                 target=\"Campaign\"        action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"772\"                 target=\"Campaign\"        action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.attachments")+"\"/>" +

		"        <object type=\"right\" id=\"720\"                   target=\"CampaignSession\" action=\"C\"  name=\""+AppSettings.localization.getTerm("right.create", "element.campaign_sessions")+"\"/>" +
		"        <object type=\"right\" id=\"773\"                   target=\"CampaignSession\" action=\"D\"  name=\""+AppSettings.localization.getTerm("right.delete", "element.campaign_sessions")+"\"/>" +

		"        <object type=\"right\" id=\"736\"            target=\"CampaignSession\" action=\"E\"  name=\""+AppSettings.localization.getTerm("right.freeze", "element.campaign_sessions")+"\"/>" +
		"        <object type=\"right\" id=\"748\"          target=\"CampaignSession\" action=\"E\"  name=\""+AppSettings.localization.getTerm("right.unfreeze", "element.campaign_sessions")+"\"/>" +
		"        <object type=\"right\" id=\"749\"              target=\"CampaignSession\" action=\"E\"  name=\""+AppSettings.localization.getTerm("right.sign", "element.campaign_sessions")+"\"/>" +
		"        <object type=\"right\" id=\"1500\"   target=\"CampaignSession\" action=\"R\"  name=\""+AppSettings.localization.getTerm("right.check_signature", "element.campaign_sessions")+"\"/>" +

		"        <object type=\"right\" id=\"742\"          target=\"CampaignSession\" action=\"E\"  name=\""+AppSettings.localization.getTerm("right.edit", "label.operators")+"\"/>" +
		"        <object type=\"right\" id=\"726\"          target=\"CampaignSession\" action=\"V\"  name=\""+AppSettings.localization.getTerm("right.view", "label.operators")+"\"/>" +
		"        <object type=\"right\" id=\"743\"            target=\"CampaignSession\" action=\"E\"  name=\""+AppSettings.localization.getTerm("right.edit", "element.agents")+"\"/>" +
		"        <object type=\"right\" id=\"737\"            target=\"CampaignSession\" action=\"V\"  name=\""+AppSettings.localization.getTerm("right.view", "element.agents")+"\"/>" +
		"        <object type=\"right\" id=\"740\"   target=\"CampaignSession\" action=\"V\"  name=\""+AppSettings.localization.getTerm("right.view", "label.monitoring_agent")+"\"/>" +
		"        <object type=\"right\" id=\"741\"  target=\"CampaignSession\" action=\"V\"  name=\""+AppSettings.localization.getTerm("right.view", "label.monitored_servers")+"\"/>" +

		"        <object type=\"right\" id=\"735\"               target=\"CampaignSession\" action=\"E\"  name=\""+AppSettings.localization.getTerm("right.edit", "element.suts")+"\"/>" +
		"        <object type=\"right\" id=\"727\"               target=\"CampaignSession\" action=\"V\"  name=\""+AppSettings.localization.getTerm("right.view", "element.suts")+"\"/>" +

		"        <object type=\"right\" id=\"722\"            target=\"CampaignSession\" action=\"E\"  name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +

		"        <object type=\"right\" id=\"1511\"       target=\"CampaignSession\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_new_to_acknowledged")+"\"/>" +
		"        <object type=\"right\" id=\"1510\"  target=\"CampaignSession\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_new_to_approved")+"\"/>" +
		"        <object type=\"right\" id=\"1512\"       target=\"CampaignSession\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_acknowledged_to_new")+"\"/>" +
		"        <object type=\"right\" id=\"1513\"  target=\"CampaignSession\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_acknowledged_to_approved")+"\"/>" +
		"        <object type=\"right\" id=\"1514\"  target=\"CampaignSession\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_approved_to_new")+"\"/>" +
		"        <object type=\"right\" id=\"1515\"  target=\"CampaignSession\"     action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_approved_to_acknowledged")+"\"/>" +

		"        <object type=\"right\" id=\"731\"        target=\"CampaignSession\" action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.requirements_results")+"\"/>" +
		"        <object type=\"right\" id=\"732\"       target=\"CampaignSession\" action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.specifications_results")+"\"/>" +
		"        <object type=\"right\" id=\"895\"       target=\"CampaignSession\" action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.tests_results")+"\"/>" +
		"        <object type=\"right\" id=\"896\"   target=\"CampaignSession\" action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.testcases_results")+"\"/>" +
		"        <object type=\"right\" id=\"897\"       target=\"CampaignSession\" action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.steps_results")+"\"/>" +
		"        <object type=\"right\" id=\"723\"  target=\"CampaignSession\" action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.tests_tree")+"\"/>" +
		"        <object type=\"right\" id=\"724\"       target=\"CampaignSession\" action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.results_statistics")+"\"/>" +
		"        <object type=\"right\" id=\"730\"            target=\"CampaignSession\" action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "element.defects")+"\"/>" +

		"        <object type=\"right\" id=\"725\" target=\"CampaignSession\" action=\"VECM\" name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "label.configurations")+"\"/>" +
		"        <object type=\"right\" id=\"745\"    target=\"CampaignSession\" action=\"D\"    name=\""+AppSettings.localization.getTerm("right.delete", "label.configurations")+"\"/>" +
		"        <object type=\"right\" id=\"729\"        target=\"CampaignSession\" action=\"E\"    name=\""+AppSettings.localization.getTerm("right.edit", "element.attributes")+"\"/>" +
		"        <object type=\"right\" id=\"744\"            target=\"CampaignSession\" action=\"E\"    name=\""+AppSettings.localization.getTerm("right.edit", "label.params")+"\"/>" +
		"        <object type=\"right\" id=\"728\"           target=\"CampaignSession\" action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "label.CCEmails")+"\"/>" +
		"        <object type=\"right\" id=\"733\"           target=\"CampaignSession\" action=\"E\"    name=\""+AppSettings.localization.getTerm("right.edit", "label.CCEmails")+"\"/>" +
		"        <object type=\"right\" id=\"746\"             target=\"CampaignSession\" action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "element.assets")+"\"/>" +
		"        <object type=\"right\" id=\"747\"             target=\"CampaignSession\" action=\"E\"    name=\""+AppSettings.localization.getTerm("right.edit", "element.assets")+"\"/>" +
		"        <object type=\"right\" id=\"721\"                   target=\"CampaignSession\" action=\"R\"    name=\""+AppSettings.localization.getTerm("right.run", "element.campaign_sessions")+"\"/>" +
		"        <object type=\"right\" id=\"734\"   target=\"CampaignSession\" action=\"R\"    name=\""+AppSettings.localization.getTerm("right.run_with_forced_launcher", "element.campaign_sessions")+"\"/>" +

		"        <object type=\"right\" id=\"738\"        target=\"CampaignSession\" action=\"V\"    name=\""+AppSettings.localization.getTerm("right.view", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"739\"        target=\"CampaignSession\" action=\"C\"    name=\""+AppSettings.localization.getTerm("right.create", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"774\"        target=\"CampaignSession\" action=\"D\"    name=\""+AppSettings.localization.getTerm("right.delete", "element.attachments")+"\"/>" +

		"        <object type=\"right\" id=\"785\"               target=\"ExploratorySession\" action=\"CM\" name=\""+AppSettings.localization.getTerm("right.create_move", "element.exploratory_session")+"\"/>" +
		"        <object type=\"right\" id=\"786\"                target=\"ExploratorySession\" action=\"D\"  name=\""+AppSettings.localization.getTerm("right.delete", "element.exploratory_session")+"\"/>" +
		"        <object type=\"right\" id=\"787\"                target=\"ExploratorySession\" action=\"R\"  name=\""+AppSettings.localization.getTerm("right.run", "element.exploratory_session")+"\"/>" +

		"        <object type=\"right\" id=\"780\"         target=\"ExploratorySession\" action=\"E\"  name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"781\"       target=\"ExploratorySession\" action=\"E\"  name=\""+AppSettings.localization.getTerm("right.edit", "label.priorities")+"\"/>" +
		"        <object type=\"right\" id=\"788\"         target=\"ExploratorySession\" action=\"V\"  name=\""+AppSettings.localization.getTerm("right.view", "label.testers")+"\"/>" +
		"        <object type=\"right\" id=\"789\"         target=\"ExploratorySession\" action=\"E\"  name=\""+AppSettings.localization.getTerm("right.edit", "label.testers")+"\"/>" +
		"        <object type=\"right\" id=\"790\"            target=\"ExploratorySession\" action=\"V\"  name=\""+AppSettings.localization.getTerm("right.view", "element.suts")+"\"/>" +
		"        <object type=\"right\" id=\"791\"            target=\"ExploratorySession\" action=\"E\"  name=\""+AppSettings.localization.getTerm("right.edit", "element.suts")+"\"/>" +
		"        <object type=\"right\" id=\"792\"         target=\"ExploratorySession\" action=\"V\"  name=\""+AppSettings.localization.getTerm("right.view", "element.defects")+"\"/>" +
		"        <object type=\"right\" id=\"793\"      target=\"ExploratorySession\" action=\"E\"  name=\""+AppSettings.localization.getTerm("right.edit", "element.attributes")+"\"/>" +

		"        <object type=\"right\" id=\"782\"     target=\"ExploratorySession\" action=\"V\"  name=\""+AppSettings.localization.getTerm("right.view", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"783\"     target=\"ExploratorySession\" action=\"C\"  name=\""+AppSettings.localization.getTerm("right.create", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"784\"     target=\"ExploratorySession\" action=\"D\"  name=\""+AppSettings.localization.getTerm("right.delete", "element.attachments")+"\"/>" +

		"        <object type=\"right\" id=\"750\"                          target=\"Schedule\"        action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "label.schedulings")+"\"/>" +
		"        <object type=\"right\" id=\"775\"                          target=\"Schedule\"        action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "label.schedulings")+"\"/>" +
		"        <object type=\"right\" id=\"751\"                   target=\"Schedule\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"752\"               target=\"Schedule\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.schedulings")+"\"/>" +
		"        <object type=\"right\" id=\"753\"               target=\"Schedule\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.schedulings")+"\"/>" +
		"        <object type=\"right\" id=\"754\"                    target=\"Schedule\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.agents")+"\"/>" +
		"        <object type=\"right\" id=\"755\"                    target=\"Schedule\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.agents")+"\"/>" +

		"        <object type=\"right\" id=\"764\"          target=\"Schedule\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.monitoring_agent")+"\"/>" +
		"        <object type=\"right\" id=\"765\"          target=\"Schedule\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.monitoring_agent")+"\"/>" +
		"        <object type=\"right\" id=\"766\"         target=\"Schedule\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.monitored_servers")+"\"/>" +
		"        <object type=\"right\" id=\"767\"         target=\"Schedule\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.monitored_servers")+"\"/>" +

		"        <object type=\"right\" id=\"756\"                 target=\"Schedule\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.operators")+"\"/>" +
		"        <object type=\"right\" id=\"757\"                 target=\"Schedule\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.operators")+"\"/>" +
		"        <object type=\"right\" id=\"768\"               target=\"Schedule\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.attributes")+"\"/>" +
		"        <object type=\"right\" id=\"769\"                   target=\"Schedule\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.params")+"\"/>" +

		"        <object type=\"right\" id=\"758\"                      target=\"Schedule\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.suts")+"\"/>" +
		"        <object type=\"right\" id=\"759\"                      target=\"Schedule\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.suts")+"\"/>" +

		"        <object type=\"right\" id=\"761\"        target=\"Schedule\"        action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "label.configurations")+"\"/>" +
		"        <object type=\"right\" id=\"776\"           target=\"Schedule\"        action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "label.configurations")+"\"/>" +
		"        <object type=\"right\" id=\"762\"                  target=\"Schedule\"        action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.CCEmails")+"\"/>" +
		"        <object type=\"right\" id=\"763\"                  target=\"Schedule\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.CCEmails")+"\"/>" +
		"   </object>" +

		"   <object      type=\"right\" id=\"800\"                               target=\"Group\"           action=\"\"      name=\""+AppSettings.localization.getTerm("element.Defects")+"\">" +

		"        <object type=\"right\" id=\"801\"                   target=\"Folder\"          action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"860\"                      target=\"Folder\"          action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"665\"                      target=\"Defect\"          action=\"R\"     name=\""+AppSettings.localization.getTerm("right.import", "element.defects")+"\"/>" +
		"        <object type=\"right\" id=\"802\"                            target=\"Defect\"          action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.defects")+"\"/>" +
		"        <object type=\"right\" id=\"803\"                             target=\"Defect\"          action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.defects")+"\"/>" +

		"        <object type=\"right\" id=\"844\"                      target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("right.freeze", "element.defects")+"\"/>" +
		"        <object type=\"right\" id=\"845\"                    target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("right.unfreeze", "element.defects")+"\"/>" +
		"        <object type=\"right\" id=\"846\"                        target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("right.sign", "element.defects")+"\"/>" +
		"        <object type=\"right\" id=\"847\"             target=\"Defect\"          action=\"R\"     name=\""+AppSettings.localization.getTerm("right.check_signature", "element.defects")+"\"/>" +

		"        <object type=\"right\" id=\"808\"                      target=\"Defect\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"804\"                      target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"815\"                         target=\"Defect\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.suts")+"\"/>" +
		"        <object type=\"right\" id=\"813\"                         target=\"Defect\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.requirements")+"\"/>" +
		"        <object type=\"right\" id=\"814\"                        target=\"Defect\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.specifications")+"\"/>" +
		"        <object type=\"right\" id=\"805\"                        target=\"Defect\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.tests")+"\"/>" +
		"        <object type=\"right\" id=\"806\"                        target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.tests")+"\"/>" +
		"        <object type=\"right\" id=\"816\"             target=\"Defect\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.campaign_sessions")+"\"/>" +
		"        <object type=\"right\" id=\"807\"                    target=\"Defect\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.reporters")+"\"/>" +
		"        <object type=\"right\" id=\"809\"                  target=\"Defect\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.assigned_to")+"\"/>" +
		"        <object type=\"right\" id=\"810\"                  target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.assigned_to")+"\"/>" +
		"        <object type=\"right\" id=\"820\"                     target=\"Defect\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.CCEmails")+"\"/>" +
		"        <object type=\"right\" id=\"821\"                     target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.CCEmails")+"\"/>" +

		"        <object type=\"right\" id=\"811\"                  target=\"Defect\"          action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"812\"                  target=\"Defect\"          action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"861\"                  target=\"Defect\"          action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.attachments")+"\"/>" +

		"        <object type=\"right\" id=\"830\"      target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_new_to_assigned")+"\"/>" +
		"        <object type=\"right\" id=\"831\"      target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_assigned_to_new")+"\"/>" +
		"        <object type=\"right\" id=\"832\"      target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_assigned_to_acknowledged")+"\"/>" +
		"        <object type=\"right\" id=\"842\" target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_assigned_to_resolved")+"\"/>" +
		"        <object type=\"right\" id=\"843\"   target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_assigned_to_closed")+"\"/>" +
		"        <object type=\"right\" id=\"833\"           target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_acknowledged_to_new")+"\"/>" +
		"        <object type=\"right\" id=\"834\"      target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_acknowledged_to_resolved")+"\"/>" +
		"        <object type=\"right\" id=\"835\"      target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_resolved_to_new")+"\"/>" +
		"        <object type=\"right\" id=\"836\" target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_resolved_to_assigned")+"\"/>" +
		"        <object type=\"right\" id=\"837\"   target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_resolved_to_closed")+"\"/>" +
		"        <object type=\"right\" id=\"838\"        target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_closed_to_new")+"\"/>" +
		"        <object type=\"right\" id=\"839\"   target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_closed_to_assigned")+"\"/>" +
		"        <object type=\"right\" id=\"840\"                    target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.severities")+"\"/>" +
		"        <object type=\"right\" id=\"841\"                    target=\"Defect\"          action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.priorities")+"\"/>" +
		"        <object type=\"right\" id=\"850\"               target=\"Defect\"          action=\"EC\"    name=\""+AppSettings.localization.getTerm("right.edit_create", "label.custom_fields")+"\"/>" +
		"        <object type=\"right\" id=\"862\"                target=\"Defect\"          action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "label.custom_fields")+"\"/>" +

		"   </object>" +


		"   <object      type=\"right\" id=\"1100\"                             target=\"Group\"           action=\"\"      name=\""+AppSettings.localization.getTerm("element.Projects")+"\">" +
		"        <object type=\"right\" id=\"1101\"                 target=\"Folder\"          action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"1170\"                    target=\"Folder\"          action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"1102\"                          target=\"Project\"         action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.projects")+"\"/>" +
		"        <object type=\"right\" id=\"1171\"                           target=\"Project\"         action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.projects")+"\"/>" +
		"        <object type=\"right\" id=\"1104\"                    target=\"Project\"         action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"1105\"                  target=\"Project\"         action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.resources")+"\"/>" +
		"        <object type=\"right\" id=\"1106\"                  target=\"Project\"         action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.resources")+"\"/>" +
		"        <object type=\"right\" id=\"1107\"                      target=\"Project\"         action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.specifications")+"\"/>" +
		"        <object type=\"right\" id=\"1108\"                       target=\"Project\"         action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.requirements")+"\"/>" +
		"        <object type=\"right\" id=\"1109\"                   target=\"Project\"         action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.managers")+"\"/>" +
		"        <object type=\"right\" id=\"1110\"                   target=\"Project\"         action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.managers")+"\"/>" +

		"        <object type=\"right\" id=\"1115\"                target=\"Company\"         action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"1116\"                target=\"Company\"         action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"1172\"                target=\"Company\"         action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.attachments")+"\"/>" +

		"        <object type=\"right\" id=\"1129\"                             target=\"Task\"            action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.tasks")+"\"/>" +
		"        <object type=\"right\" id=\"1173\"                              target=\"Task\"            action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.tasks")+"\"/>" +
		"        <object type=\"right\" id=\"1130\"                       target=\"Task\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"1135\"                   target=\"Task\"            action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"1136\"                   target=\"Task\"            action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"1174\"                   target=\"Task\"            action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.attachments")+"\"/>" +

		"        <object type=\"right\" id=\"1149\"                           target=\"Sprint\"    action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.sprints")+"\"/>" +
		"        <object type=\"right\" id=\"1175\"                            target=\"Sprint\"    action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.sprints")+"\"/>" +
		"        <object type=\"right\" id=\"1150\"                     target=\"Sprint\"    action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"1165\"                 target=\"Sprint\"    action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"1166\"                 target=\"Sprint\"    action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.attachments")+"\"/>" +
		"        <object type=\"right\" id=\"1176\"                 target=\"Sprint\"    action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.attachments")+"\"/>" +

		"        <object type=\"right\" id=\"1151\"      target=\"Sprint\"    action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_new_to_running")+"\"/>" +

		"        <object type=\"right\" id=\"1152\"      target=\"Sprint\"    action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_running_to_new")+"\"/>" +

		"        <object type=\"right\" id=\"1153\" target=\"Sprint\"    action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_running_to_finished")+"\"/>" +

		"        <object type=\"right\" id=\"1154\"     target=\"Sprint\"    action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_finished_to_new")+"\"/>" +

		"        <object type=\"right\" id=\"1155\" target=\"Sprint\"    action=\"E\"     name=\""+AppSettings.localization.getTerm("label.status_finished_to_running")+"\"/>" +

		"        <object type=\"right\" id=\"1156\"                  target=\"Sprint\"    action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.developers")+"\"/>" +
		"        <object type=\"right\" id=\"1157\"                  target=\"Sprint\"    action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.developers")+"\"/>" +

		"        <object type=\"right\" id=\"1158\"                       target=\"Sprint\"    action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.tasks")+"\"/>" +
		"        <object type=\"right\" id=\"1159\"                       target=\"Sprint\"    action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.tasks")+"\"/>" +

		"        <object type=\"right\" id=\"1160\"                   target=\"Sprint\"    action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "label.velocity_graphics")+"\"/>" +

		"   </object>" +

		"   <object      type=\"right\" id=\"200\"                                  target=\"Group\"     action=\"\"      name=\""+AppSettings.localization.getTerm("element.Users")+"\">" +
		"        <object type=\"right\" id=\"201\"                      target=\"Folder\"    action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"230\"                         target=\"Folder\"    action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"202\"                               target=\"User\"      action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.users")+"\"/>" +
		"        <object type=\"right\" id=\"231\"                                target=\"User\"      action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.users")+"\"/>" +
		"        <object type=\"right\" id=\"204\"                         target=\"User\"      action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"205\"                          target=\"User\"      action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.rights")+"\"/>" +
		"        <object type=\"right\" id=\"206\"                          target=\"User\"      action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.rights")+"\"/>" +
		"        <object type=\"right\" id=\"207\"                       target=\"User\"      action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.calendars")+"\"/>" +
		"        <object type=\"right\" id=\"208\"                        target=\"User\"      action=\"V\"     name=\""+AppSettings.localization.getTerm("right.view", "element.absences")+"\"/>" +
		"        <object type=\"right\" id=\"209\"                        target=\"User\"      action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.absences")+"\"/>" +
		"        <object type=\"right\" id=\"210\"                        target=\"User\"      action=\"C\"     name=\""+AppSettings.localization.getTerm("right.create", "element.absences")+"\"/>" +
		"        <object type=\"right\" id=\"232\"                        target=\"User\"      action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.absences")+"\"/>" +
		"        <object type=\"right\" id=\"211\" target=\"User\"      action=\"E\"     name=\""+AppSettings.localization.getTerm("label.absence_new_to_approved")+"\"/>" +
		"        <object type=\"right\" id=\"220\"                          target=\"UserGroup\" action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.user_groups")+"\"/>" +
		"        <object type=\"right\" id=\"233\"                           target=\"UserGroup\" action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.user_groups")+"\"/>" +
		"        <object type=\"right\" id=\"221\"                    target=\"UserGroup\" action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"222\"                      target=\"UserGroup\" action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.users")+"\"/>" +
		"        <object type=\"right\" id=\"223\"                     target=\"UserGroup\" action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "element.rights")+"\"/>" +
		"   </object>" +

		"   <object      type=\"right\" id=\"1400\"                           target=\"Group\"            action=\"\"      name=\""+AppSettings.localization.getTerm("element.Assets")+"\">" +
		"        <object type=\"right\" id=\"1401\"               target=\"Folder\"           action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"1404\"                  target=\"Folder\"           action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"1415\"                  target=\"Asset\"            action=\"R\"     name=\""+AppSettings.localization.getTerm("right.import", "element.assets")+"\"/>" +
		"        <object type=\"right\" id=\"1402\"                        target=\"Asset\"            action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.assets")+"\"/>" +
		"        <object type=\"right\" id=\"1405\"                         target=\"Asset\"            action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.assets")+"\"/>" +
		"        <object type=\"right\" id=\"1403\"                  target=\"Asset\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +

		"        <object type=\"right\" id=\"1420\"              target=\"ReusableTestcase\" action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.reusable_testcases")+"\"/>" +
		"        <object type=\"right\" id=\"1421\"               target=\"ReusableTestcase\" action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.reusable_testcases")+"\"/>" +

		"   </object>" +

		"   <object      type=\"right\" id=\"1000\"                        target=\"Group\"            action=\"\"      name=\""+AppSettings.localization.getTerm("element.Agents")+"\">" +
		"        <object type=\"right\" id=\"1001\"            target=\"Folder\"           action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"1020\"               target=\"Folder\"           action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"1002\"                     target=\"Agent\"            action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.agents")+"\"/>" +
		"        <object type=\"right\" id=\"1021\"                      target=\"Agent\"            action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.agents")+"\"/>" +
		"        <object type=\"right\" id=\"1004\"               target=\"Agent\"            action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"   </object>" +

		"   <object      type=\"right\" id=\"1200\"                     target=\"Group\"            action=\"\"      name=\""+AppSettings.localization.getTerm("element.Documents")+"\">" +
		"        <object type=\"right\" id=\"1201\"         target=\"Folder\"           action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"1210\"            target=\"Folder\"           action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"1202\"                  target=\"Document\"         action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.documents")+"\"/>" +
		"        <object type=\"right\" id=\"1211\"                   target=\"Document\"         action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.documents")+"\"/>" +
		"        <object type=\"right\" id=\"1212\"            target=\"Document\"         action=\"E\"     name=\""+AppSettings.localization.getTerm("right.freeze", "element.documents")+"\"/>" +
		"        <object type=\"right\" id=\"1213\"          target=\"Document\"         action=\"E\"     name=\""+AppSettings.localization.getTerm("right.unfreeze", "element.documents")+"\"/>" +
		"        <object type=\"right\" id=\"1214\"              target=\"Document\"         action=\"E\"     name=\""+AppSettings.localization.getTerm("right.sign", "element.documents")+"\"/>" +
		"        <object type=\"right\" id=\"1215\"   target=\"Document\"         action=\"R\"     name=\""+AppSettings.localization.getTerm("right.check_signature", "element.documents")+"\"/>" +
		"        <object type=\"right\" id=\"1204\"            target=\"Document\"         action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"   </object>" +

		"   <object      type=\"right\" id=\"1300\"                    target=\"Group\"            action=\"\"      name=\""+AppSettings.localization.getTerm("element.Sql_reports")+"\">" +
		"        <object type=\"right\" id=\"1301\"        target=\"Folder\"           action=\"VECM\"  name=\""+AppSettings.localization.getTerm("right.view_edit_create_move", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"1304\"           target=\"Folder\"           action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.folders")+"\"/>" +
		"        <object type=\"right\" id=\"1302\"                 target=\"SqlReport\"        action=\"CM\"    name=\""+AppSettings.localization.getTerm("right.create_move", "element.sql_reports")+"\"/>" +
		"        <object type=\"right\" id=\"1305\"                  target=\"SqlReport\"        action=\"D\"     name=\""+AppSettings.localization.getTerm("right.delete", "element.sql_reports")+"\"/>" +
		"        <object type=\"right\" id=\"1303\"           target=\"SqlReport\"        action=\"E\"     name=\""+AppSettings.localization.getTerm("right.edit", "label.details")+"\"/>" +
		"        <object type=\"right\" id=\"1306\"                  target=\"SqlReport\"        action=\"R\"     name=\""+AppSettings.localization.getTerm("right.run", "element.sql_reports")+"\"/>" +
		"   </object>" +

		"   <object      type=\"right\" id=\"900\"                       target=\"Group\"           action=\"\"     name=\""+AppSettings.localization.getTerm("element.Reports")+"\">" +
		"        <object type=\"right\" id=\"906\"                target=\"Report\"          action=\"VC\"   name=\""+AppSettings.localization.getTerm("right.view_create", "label.sut_reports")+"\"/>" +
		"        <object type=\"right\" id=\"902\"        target=\"Report\"          action=\"VC\"   name=\""+AppSettings.localization.getTerm("right.view_create", "label.requirement_reports")+"\"/>" +
		"        <object type=\"right\" id=\"903\"      target=\"Report\"          action=\"VC\"   name=\""+AppSettings.localization.getTerm("right.view_create", "label.specification_reports")+"\"/>" +
		"        <object type=\"right\" id=\"905\"               target=\"Report\"          action=\"VC\"   name=\""+AppSettings.localization.getTerm("right.view_create", "label.task_reports")+"\"/>" +
		"        <object type=\"right\" id=\"901\"    target=\"Report\"          action=\"VC\"   name=\""+AppSettings.localization.getTerm("right.view_create", "label.campaign_session_reports")+"\"/>" +

		"        <object type=\"right\" id=\"904\"             target=\"Report\"          action=\"VC\"   name=\""+AppSettings.localization.getTerm("right.view_create", "label.defect_reports")+"\"/>" +
		"        <object type=\"right\" id=\"1012\"               target=\"Report\"          action=\"R\"    name=\""+AppSettings.localization.getTerm("label.automatic_report_storage")+"\"/>" +
		"   </object>" +

		"   <object      type=\"right\" id=\"1010\"                   target=\"Group\"           action=\"\"     name=\""+AppSettings.localization.getTerm("element.Testplans")+"\">" +
		"        <object type=\"right\" id=\"1011\"                target=\"Report\"          action=\"VC\"   name=\""+AppSettings.localization.getTerm("right.view_create", "label.testplans")+"\"/>" +
		"   </object>" +


	"</object>";
}
