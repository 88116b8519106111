-- Schema of the laboratory inventory (PostgreSQL). Load into an empty database:
--   psql -h 127.0.0.1 -U postgres -d inventory -f src/main/resources/schema.sql
-- Keys are bigserial; columns Hibernate never writes take default now().
create table inv_category (
  name varchar(255),
  description varchar(4096),
  laboratory_id bigint,
  action_id bigint not null,
  action_off_id bigint,
  category_id bigserial primary key
);
create table inv_collection (
  description varchar(4096),
  item_id bigint not null,
  amount bigint,
  action_id bigint not null,
  action_off_id bigint,
  collectionkit_id bigint,
  collection_id bigserial primary key
);
create table inv_collectionkit (
  name varchar(255),
  description varchar(4096),
  action_id bigint not null,
  action_off_id bigint,
  laboratory_id bigint,
  collectionkit_id bigserial primary key
);
create table inv_item (
  description varchar(4096),
  catalog varchar(255),
  category_id bigint,
  vendor_id bigint,
  amount bigint,
  units varchar(255),
  threshold bigint,
  expiration timestamp,
  barcode varchar(255),
  location varchar(4096),
  location_id bigint,
  udate bigint,
  action_id bigint not null,
  action_off_id bigint,
  item_id bigserial primary key
);
create table inv_labuserlevel (
  laboratory_id bigint not null,
  user_id bigint not null,
  level_id bigint not null,
  action_id bigint not null,
  action_off_id bigint,
  labuserlevel_id bigserial primary key
);
create table inv_laboratory (
  name varchar(255),
  description varchar(4096),
  action_id bigint not null,
  action_off_id bigint,
  division_id bigint,
  laboratory_id bigserial primary key
);
create table inv_order (
  ponumber varchar(255),
  price numeric(10,2),
  amount bigint,
  orderdate varchar(255),
  completed varchar(255),
  description varchar(4096),
  item_id bigint,
  action_id bigint not null,
  action_off_id bigint,
  order_id bigserial primary key
);
create table inv_vendor (
  name varchar(255),
  site varchar(255),
  address1 varchar(255),
  address2 varchar(255),
  address3 varchar(255),
  zipcode varchar(255),
  contact varchar(255),
  mail varchar(255),
  phone varchar(255),
  fax varchar(255),
  division_id bigint,
  action_id bigint not null,
  action_off_id bigint,
  vendor_id bigserial primary key
);
create table inv_hamount (
  taken bigint,
  stock bigint,
  action_id bigint not null,
  item_id bigint,
  hamount_id bigserial primary key
);
create table inv_hcategory (
  name varchar(255),
  description varchar(4096),
  action_id bigint not null,
  category_id bigint,
  hcategory_id bigserial primary key
);
create table inv_hcollection (
  description varchar(4096),
  amount bigint,
  action_id bigint not null,
  collection_id bigint,
  hcollection_id bigserial primary key
);
create table inv_hcollectionkit (
  name varchar(255),
  description varchar(4096),
  action_id bigint not null,
  collectionkit_id bigint,
  hcollectionkit_id bigserial primary key
);
create table inv_hitem (
  description varchar(4096),
  catalog varchar(255),
  vendor_id bigint,
  amount bigint,
  units varchar(255),
  threshold bigint,
  expiration varchar(255),
  barcode varchar(255),
  location varchar(4096),
  location_id bigint,
  action_id bigint not null,
  item_id bigint,
  hitem_id bigserial primary key
);
create table inv_hlaboratory (
  name varchar(255),
  description varchar(4096),
  action_id bigint not null,
  laboratory_id bigint,
  hlaboratory_id bigserial primary key
);
create table inv_hlocation (
  location varchar(4096),
  action_id bigint not null,
  item_id bigint,
  hlocation_id bigserial primary key
);
create table inv_hvendor (
  name varchar(255),
  site varchar(255),
  address1 varchar(255),
  address2 varchar(255),
  address3 varchar(255),
  zipcode varchar(255),
  contact varchar(255),
  mail varchar(255),
  phone varchar(255),
  fax varchar(255),
  action_id bigint not null,
  vendor_id bigint,
  hvendor_id bigserial primary key
);
create table lims_rfidlocation (
  tag varchar(255) not null,
  location varchar(255),
  timestamp timestamp,
  actiondate timestamp not null default now(),
  laboratory varchar(255),
  processed bigint not null default 0,
  rfidlocation_id bigserial primary key
);
create table use_category (
  name varchar(255) not null,
  category_id bigserial primary key
);
create table use_division (
  name varchar(255) not null,
  description varchar(4096),
  action_id bigint not null,
  action_off_id bigint,
  division_id bigserial primary key
);
create table use_level (
  name varchar(255) not null,
  level_id bigserial primary key
);
create table use_user (
  name varchar(255),
  screenname varchar(255),
  email varchar(255),
  phone varchar(255),
  location varchar(255),
  password bytea,
  action_id bigint not null,
  action_off_id bigint,
  user_id bigserial primary key
);
create table use_usercategorydivision (
  user_id bigint not null,
  category_id bigint not null,
  division_id bigint,
  action_id bigint not null,
  action_off_id bigint,
  preset boolean not null default false,
  project_id bigint,
  experiment_id bigint,
  batch_id bigint,
  container_id bigint,
  laboratory_id bigint,
  usercategorydivision_id bigserial primary key
);
create table use_userlogged (
  user_id bigint,
  host varchar(255),
  cdate timestamp not null default now(),
  userlogged_id bigserial primary key
);
create table use_action (
  actiondate timestamp not null default now(),
  user_id bigint not null,
  actionname_id bigint,
  action_id bigserial primary key
);
create table use_actionlog (
  structure_id bigint not null,
  parent_id bigint,
  actiontype_id bigint not null,
  action_id bigint not null,
  action_off_id bigint,
  actionlog_id bigserial primary key
);
create table use_actiontype (
  name varchar(255) not null,
  table_structure_id bigint,
  table_parent_id bigint,
  actiontype_id bigserial primary key
);
create table use_columnstyle (
  name varchar(255) not null,
  description varchar(4096),
  columntype_id bigint not null,
  columnview_id bigint,
  script varchar(255),
  units varchar(255),
  required boolean not null default false,
  pos_x integer not null default 0,
  pos_y integer not null default 0,
  action_id bigint not null,
  action_off_id bigint,
  structure_id bigint not null,
  columnstyle_id bigserial primary key
);
create table use_columnstyledefaults (
  value varchar(255) not null,
  columnstyle_id bigint not null,
  action_id bigint not null,
  action_off_id bigint,
  position integer not null default 0,
  columnstyledefaults_id bigserial primary key
);
create table use_columntype (
  name varchar(255) not null,
  active boolean not null default true,
  columntype_id bigserial primary key
);
create table use_columnvalue (
  name varchar(255) not null,
  value varchar(255) not null,
  numerical bigint,
  moment timestamp,
  scientific varchar(255),
  money varchar(255),
  units varchar(255),
  action_id bigint not null,
  action_off_id bigint,
  structure_id bigint not null,
  columnstyle_id bigint not null,
  columnvalue_id bigserial primary key
);
create table use_columnview (
  name varchar(255) not null,
  active boolean not null default true,
  columnview_id bigserial primary key
);
create table use_customtype (
  name varchar(255) not null,
  description varchar(4096),
  type_id bigint not null,
  action_id bigint not null,
  action_off_id bigint,
  pos_x integer not null default 0,
  laboratory_id bigint,
  customtype_id bigserial primary key
);
create table use_document (
  name varchar(255),
  comment varchar(4096),
  content bytea,
  contenttype varchar(255),
  action_id bigint not null,
  action_off_id bigint,
  type bigint not null,
  parent_id bigint not null,
  documentfolder_id bigint not null,
  status bigint not null,
  version bigint not null,
  document_id bigserial primary key
);
create table use_documentfolder (
  parent_id bigint,
  laboratory_id bigint,
  documentfolder_id bigserial primary key
);
create table use_documentstatus (
  name varchar(255) not null,
  action_id bigint not null,
  action_off_id bigint,
  laboratory_id bigint,
  documentstatus_id bigserial primary key
);
create table use_note (
  name varchar(255) not null,
  comment varchar(4096) not null,
  action_id bigint not null,
  action_off_id bigint,
  type bigint not null,
  parent_id bigint not null,
  parent_type bigint not null,
  note_id bigserial primary key
);
create table use_notetype (
  name varchar(255) not null,
  action_id bigint not null,
  action_off_id bigint,
  parent_type bigint not null,
  laboratory_id bigint,
  notetype_id bigserial primary key
);
create table use_notification (
  name varchar(255),
  notification varchar(4096),
  actiondate timestamp default now(),
  count bigint,
  isprivate boolean not null default true,
  type_id bigint,
  division_id bigint,
  action_id bigint not null,
  action_off_id bigint,
  notification_id bigserial primary key
);
create table use_task (
  name varchar(255),
  description varchar(4096),
  action_id bigint not null,
  action_off_id bigint,
  pos_x integer not null default 0,
  customtype_id bigint,
  task_id bigserial primary key
);
create table use_hcolumnstyle (
  name varchar(255) not null,
  description varchar(4096),
  columntype_id bigint not null,
  columnview_id bigint,
  units varchar(255),
  script varchar(255),
  required boolean not null default false,
  pos_x integer not null default 0,
  pos_y integer not null default 0,
  action_id bigint not null,
  columnstyle_id bigint not null,
  hcolumnstyle_id bigserial primary key
);
create table use_hcustomtype (
  name varchar(255) not null,
  description varchar(255),
  type_id bigint not null,
  action_id bigint not null,
  pos_x integer not null default 0,
  customtype_id bigint not null,
  hcustomtype_id bigserial primary key
);
create table use_hnotetype (
  name varchar(255) not null,
  action_id bigint not null,
  notetype_id bigint not null,
  hnotetype_id bigserial primary key
);
create table use_hnotification (
  name varchar(255),
  notification varchar(4096),
  actiondate timestamp default now(),
  count bigint,
  isprivate boolean not null default true,
  type_id bigint,
  action_id bigint not null,
  notification_id bigint not null,
  hnotification_id bigserial primary key
);
create table use_htask (
  name varchar(255),
  description varchar(4096),
  action_id bigint not null,
  task_id bigint,
  pos_x integer not null default 0,
  htask_id bigserial primary key
);
create table use_actionname (
  actionname_id bigserial primary key,
  name varchar(255) not null
);

-- Seed rows with the fixed ids the code relies on.
insert into use_actionname(actionname_id,name) values
 (1,'Start'),(2,'Upload inventory'),(3,'Update amount'),(4,'Place order'),(5,'Complete order'),
 (6,'Add laboratory'),(7,'Edit laboratory'),(8,'Delete laboratory'),(9,'Add vendor'),(10,'Edit vendor'),
 (11,'Delete vendor'),(12,'Add category'),(13,'Edit category'),(14,'Delete category'),(15,'Add item'),
 (16,'Edit item'),(17,'Delete item'),(18,'Add note type'),(19,'Edit note type'),(20,'Delete note type'),
 (21,'Add note'),(22,'Upload document'),(23,'Add user'),(24,'Edit user'),(25,'Delete user'),
 (26,'Set access level'),(27,'Disconnect user'),(28,'Add custom type'),(29,'Edit custom type'),(30,'Delete custom type'),
 (31,'Copy'),(32,'Annotate item'),(33,'Set notification'),(34,'Stop notification'),(35,'Update location'),
 (36,'Add collection kit'),(37,'Edit collection kit'),(38,'Delete collection kit'),(39,'Add collection item'),(40,'Edit collection item'),
 (41,'Delete collection item'),(42,'Take collection kit'),(43,'Sign up'),(44,'Reject order'),(45,'Change category'),
 (46,'Change vendor');
insert into use_action(action_id,user_id,actionname_id) values (1,1,1);
-- The administrator: login admin, password admin (MD5 bytes, as Util.incode makes them).
insert into use_user(user_id,name,screenname,password,action_id) values (1,'admin','Administrator',decode(md5('admin'),'hex'),1);
insert into use_division(division_id,name,action_id) values (1,'Main site',1);
insert into inv_laboratory(laboratory_id,name,division_id,action_id) values (1,'Main laboratory',1,1);
insert into use_category(category_id,name) values (1,'Administrator'),(2,'User');
insert into use_level(level_id,name) values (1,'Manager'),(2,'User');
insert into use_usercategorydivision(user_id,category_id,division_id,laboratory_id,project_id,preset,action_id) values (1,1,1,1,1,true,1);
insert into inv_labuserlevel(laboratory_id,user_id,level_id,action_id) values (1,1,1,1);
insert into use_columntype(columntype_id,name) values (1,'Text'),(2,'Integer'),(3,'Date'),(4,'Decimal'),(5,'Currency'),
 (6,'Date and time'),(7,'List'),(8,'Multiple list'),(9,'Check list'),(10,'Radio list');
insert into use_columnview(columnview_id,name) values (1,'Default'),(2,'Select'),(3,'Text area'),(4,'Hidden'),(5,'Check box');
insert into use_documentstatus(documentstatus_id,name,action_id) values (1,'Draft',1),(2,'Approved',1);

-- Sequences start past the seeded ids.
select setval(pg_get_serial_sequence(t, c), 100) from (values
 ('use_actionname','actionname_id'),('use_action','action_id'),('use_user','user_id'),('use_division','division_id'),
 ('inv_laboratory','laboratory_id'),('use_category','category_id'),('use_level','level_id'),
 ('use_usercategorydivision','usercategorydivision_id'),('inv_labuserlevel','labuserlevel_id'),
 ('use_columntype','columntype_id'),('use_columnview','columnview_id'),('use_documentstatus','documentstatus_id')) s(t, c);
