CREATE TABLE property (
    id       BIGSERIAL PRIMARY KEY,
    key      VARCHAR(255) NOT NULL,
    value    BYTEA        NOT NULL,
    "binary" BOOLEAN      NOT NULL DEFAULT FALSE
);

CREATE TABLE proposal (
    id                     BIGSERIAL PRIMARY KEY,
    principal_investigator VARCHAR(255),
    proposal_number        VARCHAR(255),
    sponsor_name           VARCHAR(255),
    title                  VARCHAR(255)
);
